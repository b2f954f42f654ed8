/*
 * NLS message class. Its static initializer fills each public static String field with the value
 * of the same-named key in the bundle, once, when the class loads.
 */
package com.obmenix.isxc.device.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the device views, from messages.properties beside this class.
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle, resolved on the class path and given without extension.
	 */
	private static final String	BUNDLE_NAME	= "com.obmenix.isxc.device.ui.internal.messages";	//$NON-NLS-1$

	static {
		// Field names must match the bundle keys exactly, so renaming a field means renaming its
		// key as well.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String		labelColumn;
	public static String		severityColumn;
	public static String		parentDeviceColumn;
	public static String		locationColumn;
	public static String		deviceGroupColumn;
	public static String		maintenanceModeColumn;
	public static String		serialNumberColumn;
	public static String		applicationVersionColumn;

	public static String		maintenanceModeOn;
	public static String		maintenanceModeOff;

	public static String		severityNone;
	public static String		severityInfo;
	public static String		severityWarn;
	public static String		severityError;
	public static String		severityCritical;
	public static String		severityFail;

	public static String		deviceTypeDialogTitle;
	/**
	 * Used through NLS.bind with the device's label, so its text takes a {0} placeholder.
	 */
	public static String		deviceTypeDialogMessage;
	public static String		deviceTypeLabel;
	public static String		deviceTypeLoadFailed;
	public static String		deviceTypeSaveFailed;

	private Messages() {
	}
}
