/*
 * Callback that a countable content provider invokes, without arguments, after rebuilding its
 * filtered data.
 */
package com.obmenix.isxc.widgetutils.views;

/**
 * Told when a countable content provider's data has changed.
 */
public interface IChangeListener {

	void contentChanged();
}
