package com.obmenix.isxc.client;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;

/**
 * Remembers the last device group and device selections made in the workbench, so that a command can
 * act on them when another part is active.
 */
public interface ISelectionTrackerProvider extends ISelectionListener {

	/**
	 * @return the last non-empty selection of elements of that class, or null
	 */
	ISelection getSelectionFor(Class<?> elementClass);

	/**
	 * Shows the selection in the view that lists elements of its first element's class.
	 */
	void setSelection(ISelection selection);

	/**
	 * @return the class of the elements selected last
	 */
	Class<?> getLastSelectedClass();
}
