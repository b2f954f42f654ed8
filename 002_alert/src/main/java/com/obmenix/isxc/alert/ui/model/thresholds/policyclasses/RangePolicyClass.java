/*
 * Pairs the identifier "nbPlcyCls_nbRangeThresh" with the display text
 * Messages.rangeValueThreshold; both getters return fixed values.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses;

import com.obmenix.isxc.alert.model.Messages;

public class RangePolicyClass implements IPolicyClass
{
    public String getBotzwareName()
    {
	return "nbPlcyCls_nbRangeThresh"; 
    }
    
    public String getDisplayName()
    {
        return Messages.rangeValueThreshold;

    }
}
