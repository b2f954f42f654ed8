/*
 * Pairs the identifier "nbPlcyCls_nbMaxForTimeThresh" with the display text
 * Messages.aboveForTimeThreshold through the IPolicyClass getters.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses;

import com.obmenix.isxc.alert.model.Messages;

public class AboveForTimePolicyClass implements IPolicyClass
{
    public String getBotzwareName()
    {
	return "nbPlcyCls_nbMaxForTimeThresh";
    }
    
    public String getDisplayName()
    {
        return Messages.aboveForTimeThreshold;
    }
}
