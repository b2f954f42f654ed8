package com.obmenix.isxc.alert.ui.wizards.pages.actions.config;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.composites.actions.SetSwitchOutputStateComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Set Switched Output Action configuration wizard page implementation.
 */
public class SetSwitchOutputStateConfigPage extends BaseActionConfigPage {

	/** Unique identifier for this page. */
	public static final String NAME = "setSwitchOutputStateConfigPage"; //$NON-NLS-1$

	/**
	 * Constructor for the set switch output state action configuration page.
	 */
	public SetSwitchOutputStateConfigPage() {
		// The base constructor calls getActionClassId() before this body runs, so that method must
		// return a constant and must not read instance fields.
		super(NAME);

		// Set the display name for the page
		this.displayName = Messages.switchOutputStateDisplayLabel;
	}

	@Override
	protected String getSingleConfigMessage() {
		return Messages.configureSingleSetSwitchOutput;
	}

	@Override
	protected String getMassConfigMessage() {
		return Messages.configureMultipleSetSwitchOutput;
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

		// Add the set switch output state alert action configuration wizard page control
		actionComp =
			new SetSwitchOutputStateComposite(pageArea, SWT.NONE, this.actionClass);
		actionComp.setLayout(new GridLayout(1, false));
		actionComp.setLayoutData(
			new GridData(SWT.FILL, SWT.FILL, true, true));

		// Tells the user that the action is saved when they click Next. setValues() saves it,
		// after which getPreviousPage() disables Back.
		final Label actionSavedLabel = new Label(pageArea, SWT.READ_ONLY);
		actionSavedLabel.setLayoutData(
			new GridData(SWT.CENTER, SWT.BOTTOM, true, false));
		actionSavedLabel.setText(Messages.actionSavedOnNextClick);

		// Update the control
		pageArea.layout();
		setControl(pageArea);
	}

	/**
	 * This action cannot be configured on a vBot, overriding the base default of true.
	 */
	@Override
	public boolean isConfigurableOnVBot() {
		return false;
	}

	@Override
	public String getActionClassId() {
		// Must equal the id of one of the action classes returned by the actions service, or
		// actionClass stays null.
		return "nbAlertActCls_nbSetSwitchOut"; //$NON-NLS-1$
	}

	@Override
	public String getDisplayLabel() {
		return Messages.switchOutputStateDisplayLabel;
	}

	/**
	 * Set the focus within the page when it is first displayed.
	 */
	public void setInitialFocus() {
		// actionComp is null until createControl() has run.
		this.actionComp.setFocus();
	}
}
