/*
 * Holds the translated texts of the sensor model in public static fields that the workbench reads
 * directly.
 */
package com.obmenix.isxc.sensors.model.sensors.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the sensor model: the labels of the sensor type filters and the startup task.
 */
public class Messages extends NLS {

	/**
	 * Each public static field below is filled from the key of the same name in this bundle, so
	 * renaming a field means renaming its key as well.
	 */
	private static final String	BUNDLE_NAME	= "com.obmenix.isxc.sensors.model.sensors.internal.messages"; //$NON-NLS-1$

	static {
		// This runs when the class loads, so the fields are filled before any code can read them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String		airflow;
	public static String		audio;
	public static String		ampDetector;
	public static String		dewPoint;
	public static String		energyKwh;
	public static String		humidity;
	public static String		powerVa;
	public static String		powerKva;
	public static String		powerWatts;
	public static String		powerKwatts;
	public static String		temperature;
	public static String		voltage;
	public static String		otherNumeric;
	public static String		loadingSensors;

	private Messages() {
	}
}
