/*
 * Localized strings: when the class is first loaded, NLS fills each public static String field
 * from the key of the same name in the messages bundle.
 */
package com.obmenix.isxc.services;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	private static final String		BUNDLE_NAME				= "com.obmenix.isxc.services.messages"; //$NON-NLS-1$
	public static String			startingConsoleMessage;
	public static String			requiredModelClassNotFound;
	public static String			loadingServicesErrorTitle;
	public static String			loadingServicesErrorMessage;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
		// Do not instantiate
	}
}
