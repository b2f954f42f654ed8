package com.obmenix.isxc.cannedreports.isxcentral.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Messages.java
 *
 * Utility class for strings in the reports for data being fetched / errors that may occur etc.
 * 
 *
 */
public final class Messages extends NLS 
{
	private static final String BUNDLE_NAME = "com.obmenix.isxc.cannedreports.isxcentral.internal.messages";
	/**
	 * Loaded during class initialisation, so if the bundle is missing this class fails to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Not instantiable; all access is static.
	 */
	private Messages() 
	{
	}
	
	public static String getString(String key) 
	{
		try 
		{
			return RESOURCE_BUNDLE.getString(key);
		} 
		catch (MissingResourceException e) 
		{
			// An unknown key comes back wrapped in exclamation marks, e.g. "!foo!", instead of
			// throwing.
			return '!' + key + '!';
		}
	}	

	
// BEGIN: ADD YOUR MESSAGES HERE:
//    Make sure your key has the same name as the one
//    specified in message.properties and that your key is a public static field in this class.
	public static String reportName;
	public static String retrievingSensorDataMessage;
	public static String unknownValue;
	public static String maxFetchLimitReached;
	public static String sensorRetrieveFail;
	public static String inventoryReportName;
	public static String upsRuntimeReportName;
	public static String envTempReportName;
	public static String envHumidityReportName;
	public static String envHumidityAxisRangeLabel;
	public static String envTempMinRangeAxisLabel;
	public static String envTempMaxRangeAxisLabel;
	public static String minRangeUPSRuntimeAxisLabel;
	public static String maxRangeUPSRuntimeAxisLabel;
	public static String rangeUPSRuntimeAxisLabel;
	public static String schneiderGreen;
	public static String mediumGreen;
	public static String lightGreen;
	public static String yellow;
	public static String orange;
	public static String red;
	public static String blue;

// END: YOUR MESSAGES:
	
	//Initialize the message bundle with the properties above
	static 
	{
		// Assigns each public static String field from the bundle entry with the same key. It runs
		// after RESOURCE_BUNDLE is set, because static initialisers run in textual order.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
