/*
 * Wizard page that hosts the SNMPv3 INFORM action editor. createControl builds a one-column area
 * with an SnmpV3ActionComposite above a centered note that the action is saved on the next click,
 * and stores the composite in the inherited actionComp field. The single and mass configuration
 * messages, the display label and the action class id supply text to the shared base page.
 * setInitialFocus needs createControl to have run first, because actionComp is only assigned
 * there.
 */
package com.obmenix.isxc.alert.ui.wizards.pages.actions.config;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.composites.actions.SnmpV3ActionComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SnmpV3ActionConfigPage extends BaseActionConfigPage
{
    public static final String NAME = "snmpV3ActionConfigPage";

    /**
     * Creates a new action configuration page for the Send SNMP INFORM action.
     */
    public SnmpV3ActionConfigPage()
    {
        super(NAME);
        // The same message string is returned by getDisplayLabel, so the field and the method
        // always agree.
        displayName = Messages.snmpV3ActionDisplayLabel;
    }

    @Override
    protected String getSingleConfigMessage()
    {
        return Messages.configureSingleSNMPV3Inform;
    }

    @Override
    protected String getMassConfigMessage()
    {
        return Messages.configureMultipleSNMPV3Inform;
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite pageArea = new Composite(parent, SWT.NONE);
        pageArea.setLayout(new GridLayout(1, false));
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Builds the editor from the inherited actionClass as it stands when the control is
        // created.
        actionComp = new SnmpV3ActionComposite(pageArea,
                                             SWT.NONE,
                                             actionClass);
        actionComp.setLayout(new GridLayout(1, false));
        actionComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Shares the page's own error list with the composite, so both work on one list of errors.
        actionComp.setErrorList(getErrorList());

        Label actionSavedLabel = new Label(pageArea,
                                           SWT.PUSH);
        actionSavedLabel.setLayoutData(new GridData(SWT.CENTER,
                                                    SWT.BOTTOM,
                                                    true,
                                                    false));
        actionSavedLabel.setText(Messages.actionSavedOnNextClick);

        pageArea.layout();
        setControl(pageArea);
    }

    @Override
    public String getActionClassId()
    {
        // Constant id string; unlike the labels, it is not localized through Messages.
        return "nbAlertActCls_nbSendSNMPV3Inform";
    }

    @Override
    public String getDisplayLabel()
    {
        return Messages.snmpV3ActionDisplayLabel;
    }

    public void setInitialFocus()
    {
        actionComp.setFocus();
    }
}
