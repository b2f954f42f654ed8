/*
 * Pairs the identifier "nbPlcyCls_nbMinValThresh" with the display text
 * Messages.minValueThreshold; both getters return fixed values.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses;

import com.obmenix.isxc.alert.model.Messages;

public class MinValuePolicyClass implements IPolicyClass
{
    public String getBotzwareName()
    {
	return "nbPlcyCls_nbMinValThresh";
    }
    
    public String getDisplayName()
    {
        return Messages.minValueThreshold;

    }
}
