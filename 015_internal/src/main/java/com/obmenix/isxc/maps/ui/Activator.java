package com.obmenix.isxc.maps.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle; its image registry keeps the map's decorated
 * icons.
 */
public class Activator extends AbstractUIPlugin {

	/** The plug-in id. */
	public static final String	PLUGIN_ID	= "com.obmenix.isxc.maps.ui";	//$NON-NLS-1$

	// The shared instance
	private static Activator	plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
