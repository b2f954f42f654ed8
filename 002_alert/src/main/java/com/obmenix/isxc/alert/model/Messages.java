/*
 * Supplies the localized GUI text for alerts from one resource bundle. The static block has NLS
 * fill each public static String field from the bundle entry whose key matches the field name.
 * getString serves keys that have no field. When a key is missing, it returns the key wrapped in
 * exclamation marks, so "foo" becomes "!foo!", rather than throwing.
 */
package com.obmenix.isxc.alert.model;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Text for GUI elements dealing with alerts.
 */
public final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.obmenix.isxc.alert.model.messages"; //$NON-NLS-1$
	/**
	 * Loaded once, when the class initializes, and used only by getString. The NLS fields are
	 * filled separately in the static block.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * @param key
	 *            - message ID text
	 * @return - the corresponding text for the key from the message file
	 */
	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A char plus a String concatenates as text, so the result is a String such as "!key!"
			// and not a numeric sum.
			return '!' + key + '!';
		}
	}

	// Loading tasks
	public static String loadingProfiles;
	public static String loadingActions;
	public static String loadingThresholds;

	// Sensor Display Names
	public static String doorForcedEntryName;
	public static String handleForcedEntryName;
	public static String lockUnscheduledAccessName;
	public static String lockUnscheduledCardAccessName;
	public static String lockUnscheduledKeyAccessName;
	public static String lockUnscheduledRemoteAccessName;

	// Threshold types
	public static String minValueThreshold;
	public static String maxValueThreshold;
	public static String rangeValueThreshold;
	public static String belowForTimeThreshold;
	public static String aboveForTimeThreshold;
	public static String rateOfIncreaseThreshold;
	public static String rateOfDecreaseThreshold;
	public static String alertStateThreshold;
	public static String stateMismatchThreshold;
	public static String alertStateForTimeThreshold;
	public static String stateMismatchForTimeThreshold;

	static {
		// Runs after the field declarations above and assigns each of them by name. A field with
		// no matching key in the bundle is not filled from it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
