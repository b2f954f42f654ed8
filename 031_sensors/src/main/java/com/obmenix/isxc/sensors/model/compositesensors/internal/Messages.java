/*
 * Localized texts of the composite sensor model. They are loaded once, by field name, from the
 * properties bundle named here.
 */
package com.obmenix.isxc.sensors.model.compositesensors.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the composite sensor model: the names of the ways of combining and the startup task.
 */
public class Messages extends NLS {

	private static final String	BUNDLE_NAME	= "com.obmenix.isxc.sensors.model.compositesensors.internal.messages"; //$NON-NLS-1$

	static {
		// NLS fills each public static String from the bundle key of the same name. The fields
		// must keep no initializers, because those would run after this block and overwrite the
		// loaded texts.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String		average;
	public static String		total;
	public static String		loadingCompositeSensors;

	private Messages() {
	}
}
