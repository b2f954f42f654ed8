/*
 * Hands a URL to the program the operating system associates with it, through SWT's
 * Program.launch, and returns its success flag.
 */
package com.obmenix.isxc.widgetutils.browser;

import org.eclipse.swt.program.Program;

/**
 * Opens pages in the system's web browser.
 */
public final class LaunchBrowserHelper {

	private LaunchBrowserHelper() {
	}

	/**
	 * @return whether a browser could be started for the URL
	 */
	public static boolean openBrowser(String url) {
		return Program.launch(url);
	}
}
