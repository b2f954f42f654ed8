package com.obmenix.isxc.alarm.model;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.alert.AcknowledgmentStatus;
import com.obmenix.varlib.model.alert.AlarmAcknowledgment;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentComment;
import com.obmenix.varlib.model.alert.Alert;

import java.util.Collection;
import java.util.Map;

/**
 * The interface for the alarm service. This defines all of the methods that are
 * required for
 * alarm/alert management.
 * 
 */
public interface IAlarmService extends IStartupService {
    /**
     * Returns a collection of all of the alerts in the current model.
     * 
     * @return Returns a collection of all of the alerts in the current model.
     */
    public Collection<Alert> getAllAlerts();
    
    /**
     * Returns the alert that has the specified threshold id or <code>null</code>
     * if there is no alert.
     * 
     * @param thresholdId id of the threshold
     * @return the alert that has the specified threshold id or
     *         <code>null</code> if there is no alert.
     */
    public Alert getAlertFromThresholdId(Long thresholdId);

    /**
     * Returns a map of all the alerts for a list of device Ids.
     * 
     * @param deviceIds The device ids for the alerts in the map. May not be
     *            {@code null}.
     * @return A map of all of the alerts that correspond to the specified
     *         device ids. The keys of the map
     *         are the alert ids.
     */
    public Map<String, Alert> getAlertsForDevices(Iterable<String> deviceIds);

    /**
     * Get the specified alert.
     * 
     * @param deviceId The device id for the alert. May not be {@code null}.
     * @param alarmId The id of the alarm. May not be {@code null}.
     * @return The specified alert or <code>null</code> if the alert was not
     *         found.
     */
    public Alert getAlert(String deviceId, String alarmId);

    /**
     * Returns a map of all of the device alerts in the current alert model. The
     * outer map has keys for the device id.
     * The inner map has keys for the alert id.
     * 
     * @return A map of all of the device alerts in the current alert model.
     */
    public Map<String, Map<String, Alert>> getDeviceAlertsMap();

    /**
     * Requests the details of an alarm and returns the details in the form of
     * an alert. The details include the
     * number of comments for the alarm.
     * 
     * @param alarm The alarm for which we want the details. May not be
     *            {@code null}.
     * @return The details of the alarm in the form of an alert.
     */
    public Alert getAlarmWithDetails(Alert alarm);
    
    /**
     * Adds a listener for alarm events.
     * 
     * @param alarmListener The listener to add.
     */
    public void addAlarmListener(IAlarmListener alarmListener);
    
    /**
     * Removes a listener for alarm events.
     * 
     * @param alarmListener The listener to remove.
     */
    public void removeAlarmListener(IAlarmListener alarmListener);
    
    /**
     * Ask the server to resolve an alarm.
     *
     * @param alarm The alarm to resolve.
     * @param clientBotHost The host of the bot the alarm belongs to.
     */
    public void resolveAlarm(Alert alarm, Host clientBotHost);
    
    /**
     * Request the alarms that have been triggered during a time period for the
     * specified device ids.
     * 
     * @param deviceIds The ids of the devices belonging to which we want to
     *            find the alarms.
     * @param startTime The starting time of the query.
     * @param endTime The ending time of the query.
     * @return A collection of the alarms that occurred for the specified
     *         devices during the specified time.
     */
    public Collection<Alert> getAlarmsByDate(Collection<String> deviceIds, long startTime, long endTime);
    
    /**
     * Requests the clip for the specified alarm. Results are returned in
     * callbacks to the specified alarm clip listener.
     * 
     * @param deviceId The device to which the alert belongs.
     * @param alertId The id of the alert for which we want the clip.
     * @param imageId The source image id for the alarm.
     * @param timeStamp The time stamp of the alarm for which we want the clip.
     * @param clipListener The listener that will handle the results of the
     *            retrieval.
     */
    public void retrieveAlarmClip(String deviceId, String alertId, String imageId, long timeStamp, IAlarmClipListener clipListener);
    
    /**
     * Changes the acknowledgment status for the specified collection of alarms.
     * 
     * @param alarms The alerts for which we want to set the status. May not be
     *            {@code null}.
     * @param status The acknowledgment status to which we want to set the
     *            alarms. May not be {@code null}.
     * @param comment A comment to associate with the acknowledgment operation.
     *            May be {@code null} if we do not want to associate a comment
     *            with this operation.
     * @return {@code false} if the server rejected the request with a
     *          conflict, {@code true} otherwise.
     */
    public boolean setAcknowledgmentStatus(Collection<Alert> alarms, AcknowledgmentStatus status, String comment);
    
    /**
     * Requests the acknowledgments (and sub-comments) for the specified alarm.
     * 
     * @param alarm The alarm for which we want the acknowledgments. May not be
     *            {@code null}.
     * @return A (possibly empty) collection of the acknowledgments for the
     *         specified alarm.
     */
    public Collection<AlarmAcknowledgment<?>> getAcknowledgments(Alert alarm);

    /**
     * Deletes the comment from server.
     *
     * @param comment The acknowledgment that needs to be removed.
     * @param hostDeviceId The device id the comment belongs to.
     */
    public void deleteComment(AlarmAcknowledgmentComment comment,String hostDeviceId);
    
    /**
     * Adds a listener for acknowledgment events.
     * 
     * @param listener The listener to add. May not be {@code null}.
     */
    public void addAcknowledgmentEventListener(IAlarmAcknowledgmentListener listener);
    
    /**
     * Removes an acknowledgment event listener.
     * 
     * @param listener The listener to remove. May not be {@code null}.
     */
    public void removeAcknowledgmentEventListener(IAlarmAcknowledgmentListener listener);
}
