/*
 * Hook that a filter bar calls on its nearest implementing ancestor after each filtering run.
 */
package com.obmenix.isxc.widgetutils.views;

/**
 * A composite around a filter bar that is told when the bar has finished filtering.
 */
public interface ICustomViewerFilterBarNotify {

	void doFilterCompleteAction();
}
