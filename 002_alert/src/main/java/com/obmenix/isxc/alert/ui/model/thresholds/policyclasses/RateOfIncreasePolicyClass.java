/*
 * Pairs the identifier "nbPlcyCls_nbRateOfIncreaseThresh" with the display text
 * Messages.rateOfIncreaseThreshold through the IPolicyClass getters.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses;

import com.obmenix.isxc.alert.model.Messages;

public class RateOfIncreasePolicyClass implements IPolicyClass
{
    public String getBotzwareName()
    {
	return "nbPlcyCls_nbRateOfIncreaseThresh";
    }
    
    public String getDisplayName()
    {
        return Messages.rateOfIncreaseThreshold;

    }
}
