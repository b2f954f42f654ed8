package com.obmenix.isxc.alert.ui.wizards.pages.actions.config;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.composites.actions.SnmpV1ActionComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * SNMP Alert Action configuration wizard page implementation.
 */
public class SnmpV1ActionConfigPage extends BaseActionConfigPage {

	/** Unique identifier for this page. */
	public static final String NAME = "snmpV1ActionConfigPage"; //$NON-NLS-1$

	/**
	 * Constructor for the SNMP v1 trap action configuration page.
	 */
	public SnmpV1ActionConfigPage() {
		// The base constructor calls getActionClassId() before this body runs, so that method
		// returns only a constant.
		super(NAME);

		// Set the display name for the page
		this.displayName = Messages.snmpV1ActionDisplayLabel;
	}

	@Override
	protected String getSingleConfigMessage() {
		return Messages.configureSingleSNMPV1Trap;
	}

	@Override
	protected String getMassConfigMessage() {
		return Messages.configureMultipleSNMPV1Trap;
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
		pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Add the SNMP v1 trap action configuration composite
		// to the shared UI composite
		actionComp = new SnmpV1ActionComposite(pageArea, SWT.NONE, actionClass);
		actionComp.setLayout(new GridLayout(1, false));
		actionComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Tells the user that clicking Next saves the action, after which Back is disabled.
		final Label actionSavedLabel = new Label(pageArea, SWT.READ_ONLY);
		actionSavedLabel.setLayoutData(
			new GridData(SWT.CENTER, SWT.BOTTOM, true, false));
		actionSavedLabel.setText(Messages.actionSavedOnNextClick);

		// Update the control
		pageArea.layout();
		setControl(pageArea);
	}

	/**
	 * This page keeps the base default, so the action can be configured on a vBot.
	 */
	@Override
	public String getActionClassId() {
		// Must match an action class id from the actions service, or actionClass stays null.
		return "nbAlertActCls_nbSendSNMPV1Trap"; //$NON-NLS-1$
	}

	@Override
	public String getDisplayLabel() {
		return Messages.snmpV1ActionDisplayLabel;
	}

	/**
	 * Set the focus within the page when it is first displayed.
	 */
	public void setInitialFocus() {
		// actionComp exists only after createControl().
		actionComp.setFocus();
	}
}
