package com.obmenix.isxc.alarm.model;

import com.obmenix.varlib.model.alert.Alert;

/**
 * This is the interface for alarm event callbacks.
 */
public interface IAlarmListener {
    /**
     * Called when a new alarm is added.
     * 
     * @param alarm The alarm that was added.
     */
    public void alarmAdded(Alert alarm);
    
    /**
     * Called when an alarm is updated.
     * 
     * @param alarm The alarm that was updated.
     */
    public void alarmUpdated(Alert alarm);
    
    /**
     * Called when an alarm is removed (because it was resolved).
     * 
     * @param alarm The alarm that the was removed.
     */
    public void alarmRemoved(Alert alarm);
}
