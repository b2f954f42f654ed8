/*
 * Provides a threshold page with no settings of its own. Every hook for controls, stored settings
 * and validation is empty or passes. Only the title, message and default name, all given to the
 * constructor, distinguish one use from another. The message is shown only when a first sensor
 * exists.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages;

import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ERASThresholdConfigPage
    extends BaseThresholdConfigPageDialog
{

    private final String title;
    private final String message;
    private final String name;
    
    public ERASThresholdConfigPage(Shell parentShell,String title,String message,String name) {
        super(parentShell);
        this.title = title;
        this.message = message;
        this.name = name;
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    @Override
    void addThreshSpecifigSettings(NbPolicyBlock policyBlock) {
        // Not used for ERAS stuff
    }

    @Override
    void createConfigurableValuesControls(Composite parent) {
        // Not used for ERAS stuff
    }

    @Override
    void setTitleAndMessage() {
        setTitle(title);
        NbSensor sensor = getFirstNbSensor();
        if(sensor != null)
        {
            setMessage(message);
        }
    }

    @Override
    boolean isDataValid() {
        // No new data is used for ERAS stuff
        return true;
    }

    @Override
    public String getDefaultThresholdName() {
        return name;
    }

    
    
}
