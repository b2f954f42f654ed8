/*
 * Holds the localized task messages shown while the permission and role models load; the fields
 * are filled from a resource bundle when the class initializes.
 */
package com.obmenix.isxc.permissions.model.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.obmenix.isxc.permissions.model.internal.messages"; //$NON-NLS-1$

	public static String loadingRolesModel;

	public static String loadingPermissions;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
