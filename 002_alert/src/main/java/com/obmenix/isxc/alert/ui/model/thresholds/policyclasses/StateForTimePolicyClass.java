/*
 * Pairs the identifier "nbPlcyCls_nbStateForTimeThresh" with the display text
 * Messages.alertStateForTimeThreshold through the IPolicyClass getters.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses;

import com.obmenix.isxc.alert.model.Messages;

public class StateForTimePolicyClass implements IPolicyClass
{
    public String getBotzwareName()
    {
	return "nbPlcyCls_nbStateForTimeThresh";
    }
    
    public String getDisplayName()
    {
        return Messages.alertStateForTimeThreshold;

    }
}
