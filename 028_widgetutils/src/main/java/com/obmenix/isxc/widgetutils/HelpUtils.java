/*
 * Walks a control tree and routes every text field's help request to the window's shell, so the
 * window's own help listeners answer it.
 */
package com.obmenix.isxc.widgetutils;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * Help for controls that have none of their own.
 */
public final class HelpUtils {

	private HelpUtils() {
	}

	/**
	 * Makes help asked in a text field among the controls (and their children) the help of the window.
	 */
	public static void addHelpListenerToText(Control[] controls, Window window) {
		for (Control control : controls) {
			if (control instanceof Text) {
				// The shell is looked up when help is asked, not when the listener is added, and a
				// fresh empty event is sent each time.
				control.addHelpListener(event -> window.getShell().notifyListeners(SWT.Help, new Event()));
			} else if (control instanceof Composite) {
				// Recursion reaches text fields inside nested composites at any depth.
				addHelpListenerToText(((Composite) control).getChildren(), window);
			}
		}
	}
}
