/*
 * Holds localized strings for the event system's dialogs. The static block fills the public static
 * String fields from the messages resource bundle when the class is first loaded.
 */
package com.obmenix.isxc.eventsystem;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.obmenix.isxc.eventsystem.messages"; //$NON-NLS-1$

    public static String lostCommunicationTitle;
    public static String lostCommunicationMessage;
    public static String errorTitle;
    
    static {
        // initialize resource bundle and expose String fields as public
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    protected static String genericErrorMessage;

}
