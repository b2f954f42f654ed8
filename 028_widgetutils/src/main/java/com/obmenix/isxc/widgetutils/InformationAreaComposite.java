/*
 * Composite laid out in two grid columns: the system information icon on the left and a wrapping
 * label that fills the rest of the width.
 */
package com.obmenix.isxc.widgetutils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An information icon with a message beside it, shown where there is nothing else to show.
 */
public class InformationAreaComposite extends Composite {

	private final Label	message;

	public InformationAreaComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		Label icon = new Label(this, SWT.NONE);
		icon.setImage(getDisplay().getSystemImage(SWT.ICON_INFORMATION));
		message = new Label(this, SWT.WRAP);
		// Grabbing the horizontal space gives the wrapping label a width to wrap at; its text
		// stays empty until setMessage is called.
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	public void setMessage(String text) {
		message.setText(text);
	}
}
