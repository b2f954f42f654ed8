/*
 * Wizard page for the Wireless SMS action, laid out like the other action pages. createControl
 * places a WirelessSMSActionComposite over a centered note that the action is saved on the next
 * click, and keeps the composite in the inherited actionComp field. The message, label and
 * class-id overrides supply text to the base page, and isConfigurableOnVBot reports false.
 * setInitialFocus must follow createControl, which is where actionComp is assigned.
 */
package com.obmenix.isxc.alert.ui.wizards.pages.actions.config;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.composites.actions.WirelessSMSActionComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WirelessSMSActionConfigPage extends BaseActionConfigPage
{
    public static final String NAME = "wirelessSMSActionConfigPage";

    /**
     * Creates a new action configuration page for the Wireless SMS action.
     */
    public WirelessSMSActionConfigPage()
    {
        super(NAME);
        // Same message string as getDisplayLabel returns, so the field and the method always
        // match.
        displayName = Messages.wirelessSMSDisplayLabel;
    }

    @Override
    protected String getSingleConfigMessage()
    {
        return Messages.configureSingleWirelessSMS;
    }

    @Override
    protected String getMassConfigMessage()
    {
        return Messages.configureMultipleWirelessSMS;
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite pageArea = new Composite(parent, SWT.NONE);
        pageArea.setLayout(new GridLayout(1, false));
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The editor is built from the inherited actionClass as it stands at the moment the
        // control is created.
        actionComp = new WirelessSMSActionComposite(pageArea,
                                             SWT.NONE,
                                             actionClass);
        actionComp.setLayout(new GridLayout(1, false));
        actionComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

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
        return "nbAlertActCls_nbSendWirelessSMS";
    }

    @Override
    public String getDisplayLabel()
    {
        return Messages.wirelessSMSDisplayLabel;
    }

    @Override
    public boolean isConfigurableOnVBot()
    {
        // Always false, whatever the action's settings are.
        return false;
    }

    public void setInitialFocus()
    {
        actionComp.setFocus();
    }
}
