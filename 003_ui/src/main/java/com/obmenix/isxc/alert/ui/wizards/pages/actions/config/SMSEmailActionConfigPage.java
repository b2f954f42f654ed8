package com.obmenix.isxc.alert.ui.wizards.pages.actions.config;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.composites.actions.SMSEmailActionComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * SMS Email Alert Action configuration wizard page implementation.
 *
 */
public class SMSEmailActionConfigPage extends BaseActionConfigPage {

	/** Unique identifier for this page. */
	public static final String NAME = "smsEmailActionConfigPage"; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	public SMSEmailActionConfigPage() {

		// getActionClassId() runs inside super(NAME), before displayName is assigned, so it must
		// return a constant.
		super(NAME);

		// Set the display name for the page
		this.displayName = Messages.smsEmailActionDisplayLabel;
	}

	@Override
	protected String getSingleConfigMessage() {
		// This reuses the plain email action's message for a single configuration.
		return Messages.configureSingleEmailAddress;
	}

	@Override
	protected String getMassConfigMessage() {
		// This reuses the plain email action's message for mass configuration.
		return Messages.configureMultipleEmailAddresses;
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

		// Add the SMS Email alert action configuration wizard page control
		actionComp = new SMSEmailActionComposite(pageArea, SWT.NONE, actionClass);
		actionComp.setLayout(new GridLayout(1, false));
		actionComp.setLayoutData(
			new GridData(SWT.FILL, SWT.FILL, true, true));

		// Tells the user that the action is saved on Next. After that, Back is disabled.
		final Label actionSavedLabel = new Label(pageArea, SWT.READ_ONLY);
		actionSavedLabel.setLayoutData(
			new GridData(SWT.CENTER, SWT.BOTTOM, true, false));
		actionSavedLabel.setText(Messages.actionSavedOnNextClick);

		// Update the control
		pageArea.layout();

		// Set the page control
		setControl(pageArea);
	}

	@Override
	public String getActionClassId() {
		// Must match an action class id from the actions service, or actionClass stays null.
		return "nbAlertActCls_nbSendSMSEmail"; //$NON-NLS-1$
	}

	@Override
	public String getDisplayLabel() {
		return Messages.smsEmailActionDisplayLabel;
	}

	/**
	 * Set the focus within the page when it is first displayed.
	 */
	public void setInitialFocus() {
		// Requires createControl() to have run.
		this.actionComp.setFocus();
	}
}
