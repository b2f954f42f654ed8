/*
 * Pairs the identifier "nbPlcyCls_nbRateOfDecreaseThresh" with the display text
 * Messages.rateOfDecreaseThreshold through the IPolicyClass getters.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses;

import com.obmenix.isxc.alert.model.Messages;

public class RateOfDecreasePolicyClass implements IPolicyClass
{
    public String getBotzwareName()
    {
	return "nbPlcyCls_nbRateOfDecreaseThresh";
    }
    
    public String getDisplayName()
    {
        return Messages.rateOfDecreaseThreshold;

    }
}
