/*
 * Exposes the card-swipe lock identifier and its display name as constants, returned through the
 * IPolicyClass getters, and declares no CLASSPATH.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras;

import com.obmenix.isxc.alert.model.Messages;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.IPolicyClass;

public class LockCardAccessPolicyClass implements IPolicyClass
{
    public static final String CLASSNAME = "nbPlcyCls_nbStateMatchForTimeFromSensorSwipeThresh";
    /**
     * Read from Messages once, when this class initializes.
     */
    public static final String NAME = Messages.lockUnscheduledCardAccessName;;
    
    public String getBotzwareName()
    {
        return CLASSNAME;
    }
    
    public String getDisplayName()
    {
        return NAME;
    }
}
