package com.obmenix.isxc.reports.model;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.obmenix.isxc.reports.model.messages"; //$NON-NLS-1$
    /**
     * NLS fills this field from the bundle, so its name must match the property key.
     */
    public static String loadingDeviceReports;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
