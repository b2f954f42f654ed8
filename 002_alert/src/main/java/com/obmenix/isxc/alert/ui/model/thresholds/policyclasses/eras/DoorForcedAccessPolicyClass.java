/*
 * Exposes the door-sequence identifier and its display name as constants that other code can read
 * without an instance, and returns them through the IPolicyClass getters.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras;

import com.obmenix.isxc.alert.model.Messages;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.IPolicyClass;

public class DoorForcedAccessPolicyClass implements IPolicyClass
{
    public static final String CLASSNAME = "nbPlcyCls_nbStateMatchDoorSequenceThresh";
    /**
     * Read from Messages once, when this class initializes.
     */
    public static final String NAME = Messages.doorForcedEntryName;
    /**
     * Only declared here; neither getter returns it.
     */
    public static final String CLASSPATH = "/nbSensor/nbStateSensor/nbBoolSensor/nbDoorSensor/nbAlinkRADoorSensor";
    
    public String getBotzwareName()
    {
        return CLASSNAME;
    }
    
    public String getDisplayName()
    {
        return NAME;
    }
}
