package com.obmenix.isxc.maps.ui.internal.views.editmode;

/**
 * Obtained as a workbench service. setEditMode notifies listeners synchronously on the calling
 * thread before it returns.
 */
public interface IEditModeManager {

	/**
	 * Gets if the map view is in edit mode
	 * @return True if in edit mode; false otherwise
	 */
	public boolean getIsEditMode();

	/**
	 * Sets the map view to an edit state and notifies the edit mode listeners
	 * @param isEditMode True if the mode was set to true, false if it was set to false
	 */
    public void setEditMode(boolean isEditMode);
	
	/**
	 * Adds a listener to the edit mode state changes
	 * @param editModeListener The listener to add
	 */
	public void addEditModeListener(IEditModeListener editModeListener);

	/**
	 * Removes a listener to the edit mode state changes
	 * @param editModeListener The listener to remove
	 */
	public void removeEditModeListener(IEditModeListener editModeListener);
}
