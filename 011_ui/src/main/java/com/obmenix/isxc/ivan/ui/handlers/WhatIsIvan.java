/*
 * Handles the command that opens a fixed product information page in a browser through
 * LaunchBrowserHelper, keeping no state.
 */
package com.obmenix.isxc.ivan.ui.handlers;

import com.obmenix.isxc.widgetutils.browser.LaunchBrowserHelper;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class WhatIsIvan extends AbstractHandler {

	/**
	 * The constructor.
	 */
	public WhatIsIvan() {
	}
	
	/**
	 * Opens the product information page in a browser.
	 */
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Any exception from opening the browser is caught and dropped, so the command always ends
		// by returning null.
		try {
			String url = "https://www.product-info.example/dcim";
			LaunchBrowserHelper.openBrowser(url);
		} 
		catch (Exception e) {
		}
		return null;
	}
}
