package com.obmenix.isxc.alert.model;

/**
 * A callback for when a profile is saved successfully to a device.
 */
public interface ISavedProfileCallback {

	/**
	 * The method that is called when a profile is successfully saved.
	 * 
	 * @param profileId
	 *            - ID of the saved profile
	 */
	void profileSaved(String profileId);
}
