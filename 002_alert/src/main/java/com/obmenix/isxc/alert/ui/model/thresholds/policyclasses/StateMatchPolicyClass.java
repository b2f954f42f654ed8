/*
 * Pairs the identifier "nbPlcyCls_nbStateMatchThresh" with the display text
 * Messages.alertStateThreshold through the IPolicyClass getters.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses;

import com.obmenix.isxc.alert.model.Messages;

public class StateMatchPolicyClass implements IPolicyClass
{
    public String getDisplayName()
    {
	return Messages.alertStateThreshold;
    }
    
    public String getBotzwareName()
    {
        return "nbPlcyCls_nbStateMatchThresh";
    }
    
}
