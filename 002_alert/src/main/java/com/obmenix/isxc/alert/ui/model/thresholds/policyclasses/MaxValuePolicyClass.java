/*
 * Pairs the identifier "nbPlcyCls_nbMaxValThresh" with the display text
 * Messages.maxValueThreshold; both getters return fixed values.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses;

import com.obmenix.isxc.alert.model.Messages;

public class MaxValuePolicyClass implements IPolicyClass
{
    public String getBotzwareName()
    {
	return "nbPlcyCls_nbMaxValThresh";

    }
    
    public String getDisplayName()
    {
        return Messages.maxValueThreshold;

    }
}
