package com.obmenix.isxc.alert.ui.wizards.pages.actions.config;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.composites.actions.EmailActionComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Email Action configuration wizard page implementation.
 */
public class EmailActionConfigPage extends BaseActionConfigPage {

	/** Unique identifier for this page. */
	public static final String NAME = "emailActionConfigPage"; //$NON-NLS-1$

	/**
	 * The default constructor.
	 *
	 */
	public EmailActionConfigPage() {

		// getActionClassId() is invoked inside super(NAME), before displayName is set here, so it
		// must not depend on instance state.
		super(NAME);

		// Set the display name for the page
		this.displayName = Messages.sendEmailActionLabel;
	}

	/**
	 * The message shown when several devices are configured at once, chosen by the base class when
	 * the list holds more than one entry.
	 */
	@Override
	protected String getMassConfigMessage() {
		return Messages.configureMultipleEmailAddresses;
	}

	@Override
	protected String getSingleConfigMessage() {
		return Messages.configureSingleEmailAddress;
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

		// Add the email alert action configuration wizard page control
		actionComp = new EmailActionComposite(pageArea, SWT.NONE, actionClass);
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
		setControl(pageArea);
	}

	/**
	 * Get the Alert Action class ID associated with this page.
	 *
	 * @return the Alert Action class ID
	 */
	@Override
	public String getActionClassId() {
		// Must match an action class id from the actions service. Otherwise actionClass is null
		// when the composite is built.
		return "nbAlertActCls_nbSendEmail"; //$NON-NLS-1$
	}

	@Override
	public String getDisplayLabel() {
		return Messages.sendEmailActionLabel;
	}

	/**
	 * Set the focus within the page when it is first displayed.
	 */
	public void setInitialFocus() {
		// Valid only after createControl() has set actionComp.
		this.actionComp.setFocus();
	}
}
