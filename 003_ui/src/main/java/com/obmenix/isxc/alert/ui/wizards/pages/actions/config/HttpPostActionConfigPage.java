package com.obmenix.isxc.alert.ui.wizards.pages.actions.config;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.composites.actions.HttpPostActionComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * HTTP Post Action configuration wizard page implementation.
 *
 *
 */
public class HttpPostActionConfigPage extends BaseActionConfigPage {

	/** Unique identifier for this page. */
	public static final String NAME = "httpPostActionConfigPage"; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	public HttpPostActionConfigPage() {

		// The base constructor calls getActionClassId() before this body runs, so that method
		// returns only a constant.
		super(NAME);

		// Set the display name for the page
		this.displayName = Messages.httpPostActionDisplayLabel;
	}

	@Override
	protected String getSingleConfigMessage() {
		return Messages.configureSingleHttpPost;
	}

	@Override
	protected String getMassConfigMessage() {
		return Messages.configureMultipleHttpPost;
	}

	/**
	 * Create the page SWT control.
	 *
	 * @param parent parent SWT control
	 */
	@Override
	public void createControl(final Composite parent) {

		// Define the page layout
		final Composite pageArea = new Composite(parent, SWT.NONE);
		pageArea.setLayout(new GridLayout(1, false));
		pageArea.setLayoutData(
			new GridData(SWT.FILL, SWT.FILL, true, true));

		// Add the HTTP Post alert action configuration wizard page control
		actionComp = new HttpPostActionComposite(pageArea, SWT.NONE, actionClass);
		actionComp.setLayout(new GridLayout(1, false));
		actionComp.setLayoutData(
			new GridData(SWT.FILL, SWT.FILL, true, true));

		// The page's error list is shared with the composite, so its validation errors are
		// reported on this wizard page.
		actionComp.setErrorList(getErrorList());

		// Tells the user that clicking Next saves the action, after which Back is disabled.
		final Label actionSavedLabel = new Label(pageArea, SWT.READ_ONLY);
		actionSavedLabel.setLayoutData(
			new GridData(SWT.CENTER, SWT.BOTTOM, true, false));
		actionSavedLabel.setText(Messages.actionSavedOnNextClick);

		// Update the control
		pageArea.layout();
		setControl(pageArea);
	}

	@Override
	public String getActionClassId() {
		// Must match an action class id from the actions service, or actionClass stays null.
		return "nbAlertActCls_nbSendHTTP"; //$NON-NLS-1$
	}

	@Override
	public String getDisplayLabel() {
		return Messages.httpPostActionDisplayLabel;
	}

	/**
	 * Set the focus within the page when it is first displayed.
	 */
	public void setInitialFocus() {
		// actionComp exists only after createControl().
		this.actionComp.setFocus();
	}
}
