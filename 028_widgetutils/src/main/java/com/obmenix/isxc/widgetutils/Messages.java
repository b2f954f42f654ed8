/*
 * NLS message class whose static initializer fills each public static String field with the bundle
 * entry of the same name.
 */
package com.obmenix.isxc.widgetutils;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the shared widgets, from messages.properties beside this class.
 */
public class Messages extends NLS {

	private static final String	BUNDLE_NAME	= "com.obmenix.isxc.widgetutils.messages";	//$NON-NLS-1$

	static {
		// Runs once when the class loads, before any field is read, so the field names must match
		// the property keys.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String		columnChooserItemText;
	public static String		columnChooserTitle;
	public static String		columnChooserMessage;
	public static String		filterHint;
	public static String		exportCSVLabel;
	public static String		exportTxtLabel;
	public static String		exportErrorTitle;
	public static String		exportErrorMessage;

	private Messages() {
	}
}
