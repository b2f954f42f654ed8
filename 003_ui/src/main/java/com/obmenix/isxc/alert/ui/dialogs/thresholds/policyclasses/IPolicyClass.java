package com.obmenix.isxc.alert.ui.dialogs.thresholds.policyclasses;

/**
 *
 * Interface for policy classes
 *
 *
 */
public interface IPolicyClass {

	/**
	 * Localized label for showing the policy class to users.
	 */
	String getDisplayName();

	/**
	 * Fixed Botzware class name, never localized, unlike the display name.
	 */
	String getBotzwareName();

}
