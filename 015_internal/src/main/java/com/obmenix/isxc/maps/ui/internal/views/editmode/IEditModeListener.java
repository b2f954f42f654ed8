package com.obmenix.isxc.maps.ui.internal.views.editmode;

/**
 * EditModeManager calls this on every setEditMode, including when the state is unchanged.
 */
public interface IEditModeListener {

	/**
	 * Notifies an edit mode listener that the state has changed (edit mode turns on, or off)
	 * @param isEditMode True if the state was set to true; false if the state was set to false
	 */
	public void stateChanged(boolean isEditMode);
}
