/*
 * Implements IPolicyClass by pairing a fixed internal identifier string with a display label read
 * from a Messages field.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses;

import com.obmenix.isxc.alert.model.Messages;

public class StateMismatchForTimePolicyClass implements IPolicyClass
{
    public String getBotzwareName()
    {
	return "nbPlcyCls_nbStateMismatchForTimeThresh";
    }
    
    public String getDisplayName()
    {
        return Messages.stateMismatchForTimeThreshold;
    }
}
