/*
 * Holds the translated strings of this package. NLS fills each public field from the bundle entry
 * whose key matches its name.
 */
package com.obmenix.isxc.usergroups.model;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	private static final String	BUNDLE_NAME	= "com.obmenix.isxc.usergroups.model.messages"; //$NON-NLS-1$

	public static String		loadingUsersAndGroups;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
