/*
 * Callback that a filter bar invokes after each edit of its text, once the viewer and the count
 * are updated.
 */
package com.obmenix.isxc.widgetutils.views;

/**
 * Told after a filter bar has filtered its viewer.
 */
public interface IFilterBarListener {

	void filterRun();
}
