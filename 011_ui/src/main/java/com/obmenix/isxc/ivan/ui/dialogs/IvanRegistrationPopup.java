package com.obmenix.isxc.ivan.ui.dialogs;

import java.awt.Desktop;
import java.net.URI;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows when a user registers with IVAN
 */
public class IvanRegistrationPopup extends Dialog {

	/* Variables */
	private final String title;
	private final String messageText;
	private final String linkUrl;
	private final String linkText;

	/**
	 * Create a registration popup
	 * @param parent The parent shell
	 * @param title The title
	 * @param messageText The message text
	 * @param linkUrl The link to display in message text
	 * @param linkText The text to replace the link (This text will be hyperlinked to the url specified)
	 */
	public IvanRegistrationPopup(Shell parent, String title,
			String messageText, String linkUrl, String linkText) {
		super(parent);

		// Adds resizing to the default dialog shell style.
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		this.title = title;
		this.messageText = messageText;
		this.linkUrl = linkUrl;
		this.linkText = linkText;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#create()
	 */
	@Override
	public void create() {
		super.create();

		// Set the title and size of the window
		getShell().setText(title);
		getShell().setSize(500, 200);

		// Centres the fixed 500 by 200 shell over its parent, for example parent x=100, width=1000
		// gives x = 100 + (1000 - 500) / 2 = 350. These numbers must match the setSize call.
		Rectangle parentBounds = getShell().getParent().getBounds();
		getShell().setLocation(
				parentBounds.x + (parentBounds.width - 500) / 2,
				parentBounds.y + (parentBounds.height - 200) / 2);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Uses the parent directly instead of super.createDialogArea, so the standard dialog
		// margins are not applied.
		Composite messageArea = new Composite(parent, SWT.NONE);
		messageArea.setLayout(new GridLayout(1, true));
		messageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Message
		Label message = new Label(messageArea, SWT.WRAP | SWT.READ_ONLY);
		message.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		// The two trailing newlines leave blank space between the message and the link.
		message.setText(messageText + "\n\n");

		// Link
		if (linkUrl != null && linkText != null) {
			Link link = new Link(messageArea, SWT.READ_ONLY);
			link.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
			// URL and text are placed into SWT Link markup as given. A double quote or an anchor
			// tag inside them changes how the link is parsed.
			link.setText("<A HREF=\"" + linkUrl + "\">" + linkText + "</A>");
			link.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						// The stored linkUrl is opened through AWT Desktop. An invalid URI or an
						// unsupported desktop is silently ignored, and the popup stays open.
						Desktop.getDesktop().browse(new URI(linkUrl));
					} catch (Exception ex) {
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {

				}

			});
		}

		return messageArea;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar
	 * (org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Create buttons
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
	}
}
