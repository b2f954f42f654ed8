package com.obmenix.isxc.alarm.model;

import org.eclipse.osgi.util.NLS;

/**
 * Class for dealing with externalized strings.
 * 
 */
public final class Messages extends NLS {
    /**
     * The name of the bundle to use for the message file.
     */
    private static final String BUNDLE_NAME = "com.obmenix.isxc.alarm.model.messages"; //$NON-NLS-1$

    /**
     * Task label when loading the alerts model.
     */
    public static String alertsModelStartupTaskLabel;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private constructor to prevent instantiation of utility class.
     */
    private Messages() {
    }
}
