package com.obmenix.isxc.alarm.model;

import com.obmenix.varlib.model.alert.AlarmAcknowledgment;

/**
 * Provides the interface to have a handle event when an acknowledgment is
 * created or deleted.
 * 
 */
public interface IAlarmAcknowledgmentListener {

    /**
     * Called when an acknowledgment is created.
     * 
     * @param ack The acknowledgment that was created. Should not be
     * {@code null}.
     */
    public void acknowledgmentCreated(AlarmAcknowledgment<?> ack);

    /**
     * Called when an acknowledgment is deleted.
     * 
     * @param ack The acknowledgment that was deleted. Should not be {@code null}
     * .
     */
    public void acknowledgmentDeleted(AlarmAcknowledgment<?> ack);

}
