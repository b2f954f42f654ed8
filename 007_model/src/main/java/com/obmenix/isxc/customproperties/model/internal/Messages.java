/*
 * Holds localized strings loaded through Eclipse NLS. The static block fills each public static
 * String field from the messages bundle, matching each field name to a key.
 */
package com.obmenix.isxc.customproperties.model.internal;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.obmenix.isxc.customproperties.model.internal.messages"; //$NON-NLS-1$

	public static String loadingCustomProperties;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
