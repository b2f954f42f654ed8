/*
 * Holds localized strings: the static initializer has NLS fill each public static String field
 * from the messages bundle entry with the same key.
 */
package com.obmenix.isxc.maps.model.internal;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.obmenix.isxc.maps.model.internal.messages"; //$NON-NLS-1$
    public static String loadingMaps;

    public static String addBackToMapDialogTitle;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
