/*
 * Pairs the identifier "nbPlcyCls_nbStateMismatchThresh" with the display text
 * Messages.stateMismatchThreshold through the IPolicyClass getters.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses;

import com.obmenix.isxc.alert.model.Messages;

public class StateMismatchPolicyClass implements IPolicyClass
{
    public String getBotzwareName()
    {
	return "nbPlcyCls_nbStateMismatchThresh";
    }
    
    public String getDisplayName()
    {
        return Messages.stateMismatchThreshold;
    }
}
