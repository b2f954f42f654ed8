/*
 * Holds translated strings. The static block fills each public field from the bundle entry whose
 * key matches its name, so field names must match the keys in the bundle.
 */
package com.obmenix.isxc.massconfig.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the tree menus shared with the firmware update dialog.
 */
public final class Messages extends NLS {

	private static final String	BUNDLE_NAME	= "com.obmenix.isxc.massconfig.ui.messages";

	public static String		collapseAll;
	public static String		expandAll;
	public static String		collapseSubtrees;
	public static String		expandSubtrees;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, because only the static fields are used.
	 */
	private Messages() {
	}
}
