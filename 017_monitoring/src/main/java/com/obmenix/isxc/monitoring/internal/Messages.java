package com.obmenix.isxc.monitoring.internal;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills each public static field from the bundle below, matching key to field name. Renaming a
 * field therefore needs the same key rename. A missing key leaves a text reporting the missing
 * message instead of a value.
 */
public class Messages extends NLS
{
	/**
	 * Base name of the properties files; locale variants are looked up next to it.
	 */
	private static final String BUNDLE_NAME = "com.obmenix.isxc.monitoring.internal.messages"; //$NON-NLS-1$
	/**
	 * Runs on first access to the class, so every field is set before any caller reads it.
	 */
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}


	/********************************************
	 * Rich Client Restart Messages
	 ********************************************/
	/**
	 * The title for the display shown when the server is rebooting.
	 */
	public static String serverRebootingTitle;
	/**
	 * The message for the display shown when the server is rebooting.
	 */
	public static String serverRebootingMessage;
	
	/**
	 * The title for the display shown when the user is changed, or when the
	 * user group is changed.
	 */
	public static String userChangedTitle;
	/**
	 * The description for the display shown when the user is changed, or when
	 * the user group is changed.
	 */
	public static String userChangedDescription;
	
	
	/********************************************
	 * Reboot and Shutdown Server Messages
	 ********************************************/
	/**
	 * The title for the dialog confirming the reboot.
	 */
	public static String confirmRebootTitle;
	/**
	 * The message for the dialog confirming the reboot.
	 */
	public static String confirmRebootMessage;
	
	/**
	 * The title for the dialog confirming the shutdown.
	 */
	public static String confirmShutdownTitle;
	/**
	 * The message for the dialog confirming the shutdown.
	 */
	public static String confirmShutdownMessage;

	
	/********************************************
	 * Requester fail
	 ********************************************/
	/**
	 * The title for the dialog about a requester fail.
	 */
	public static String requesterFailError;
	/**
	 * The message for the dialog about a requester fail.
	 */
	public static String requesterFailMessage;
	

	/********************************************
	 * Session Timeout Messages
	 ********************************************/
	/**
	 * The title for the dialog confirming a session timeout.
	 */
	public static String sessionTimeoutTitle;
	/**
	 * The message for the dialog confirming a session timeout.
	 */
	public static String sessionTimeoutMessage;
	
	/**
	 * The title for the dialog confirming a session terminated by admin.
	 */
	public static String sessionTerminatedTitle;
	
	/**
	 * The message for the dialog confirming a session terminated by admin.
	 */
	public static String sessionTerminatedMessage;

}
