/*
 * Pairs the identifier "nbPlcyCls_nbMinForTimeThresh" with the display text
 * Messages.belowForTimeThreshold through the IPolicyClass getters.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses;

import com.obmenix.isxc.alert.model.Messages;

public class BelowForTimePolicyClass implements IPolicyClass
{
    public String getBotzwareName()
    {
	return "nbPlcyCls_nbMinForTimeThresh";
    }
    
    public String getDisplayName()
    {
        return Messages.belowForTimeThreshold;
    }
}
