package com.obmenix.isxc.alarm.model.internal;

import com.obmenix.isxc.alarm.model.IAlarmAcknowledgmentListener;
import com.obmenix.isxc.alarm.model.IAlarmClipListener;
import com.obmenix.isxc.alarm.model.IAlarmListener;
import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.model.Messages;
import com.obmenix.isxc.alarm.model.internal.requesters.AlarmAcknowledgmentRequester;
import com.obmenix.isxc.alarm.model.internal.requesters.AlertClipRequester;
import com.obmenix.isxc.alarm.model.internal.requesters.AlertsByDateRequester;
import com.obmenix.isxc.alarm.model.internal.requesters.DeleteAcknowledgmentRequester;
import com.obmenix.isxc.alarm.model.internal.requesters.DetailsRequester;
import com.obmenix.isxc.alarm.model.internal.requesters.GetAcknowledgmentsRequester;
import com.obmenix.isxc.alarm.model.internal.requesters.ResolveAlertRequester;
import com.obmenix.isxc.alarm.model.internal.requesters.UnresolvedAlertsRequester;
import com.obmenix.isxc.device.model.device.IDeviceModelListener;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.alert.AcknowledgmentStatus;
import com.obmenix.varlib.model.alert.AlarmAcknowledgment;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentComment;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentSet;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.alert.AlarmAcknowledgmentEvent;
import com.netbotz.model.alert.AlertEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This model keeps track of all the active alerts.
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class ActiveAlertMap extends AbstractStartupService implements EventChannelListener, IDeviceModelListener, IAlarmService {
    /**
     * Map containing the list of alarms for each device. The first key is the
     * device id and second key is alarm id.
     */
    private Map<String, Map<String, Alert>> alarmMap;
    /**
     * Map containing the mapping between thresholdId of the alarms and the
     * alarm.
     */
    private Map<Long, Alert> thresholdIdtoAlarmMap;

    /**
     * List of listeners for alarm events.
     */
    private final List<IAlarmListener> alarmListenerList = new CopyOnWriteArrayList<IAlarmListener>();

    /**
     * Listeners for acknowledgment events.
     */
    private final List<IAlarmAcknowledgmentListener> acknowledgmentListenerList = new CopyOnWriteArrayList<IAlarmAcknowledgmentListener>();

    @Override
    public boolean loadModel() {
        boolean result = true;
        // A null alarmMap marks the model as not loaded. initAlertMap assigns alarmMap before any
        // request, so a later call returns true without retrying or subscribing again, even if the
        // first load returned false.
        if (alarmMap == null) {
            result = initAlertMap();
            // Subscribing only after the initial query means the event handlers always find
            // alarmMap and thresholdIdtoAlarmMap already created.
            EventChannel.getInstance().subscribe(this);
        }
        return result;
    }

    @Override
    public String getTaskMessage() {
        return Messages.alertsModelStartupTaskLabel;
    }

    @Override
    public Map<String, Map<String, Alert>> getDeviceAlertsMap() {
        // Only the outer map is read-only; the per-device inner maps are the live ones that
        // processAlarm changes.
        return Collections.unmodifiableMap(alarmMap);
    }

    @Override
    public Alert getAlertFromThresholdId(Long id) {
        // Keys are the alert's threshold id parsed as a Long. An alert whose threshold id is not
        // numeric is never indexed, so it cannot be found here.
        return thresholdIdtoAlarmMap.get(id);
    }

    @Override
    public Collection<Alert> getAllAlerts() {
        // Keyed by GUID so the same alert held under two device ids is listed once. The returned
        // values belong to this new map, so later changes to alarmMap do not show in them.
        Map<String, Alert> alertMap = new HashMap<String, Alert>();
        for (String deviceId : alarmMap.keySet()) {
            Map<String, Alert> deviceAlerts = alarmMap.get(deviceId);
            for (Alert alert : deviceAlerts.values()) {
                alertMap.put(alert.getGuid(), alert);
            }
        }
        return alertMap.values();
    }

    @Override
    public Map<String, Alert> getAlertsForDevices(Iterable<String> deviceIds) {
        Map<String, Alert> alertMap = new HashMap<String, Alert>();
        // Devices with no entry in alarmMap are skipped. The result is a new map keyed by alert
        // GUID.
        for (String id : deviceIds) {
            Map<String, Alert> deviceAlerts = alarmMap.get(id);
            if (deviceAlerts != null) {
                for (Alert alert : deviceAlerts.values()) {
                    alertMap.put(alert.getGuid(), alert);
                }
            }
        }
        return alertMap;
    }

    @Override
    public Alert getAlert(final String deviceId, final String alarmId) {
        // The device id must have an entry in alarmMap; an unknown device id gives a
        // NullPointerException here. Only a missing alarm id gives null.
        return alarmMap.get(deviceId).get(alarmId);
    }

    /**
     * Initialize the alert map so that it gets all of the pre-existing active
     * alerts on the Wings. It
     * makes its request based on a list of the pre-existing devices. It uses
     * this list to make requests for alerts for
     * each of these devices.
     * 
     * @return {@code true} if we successfully got unresolved alerts from the
     *         service.
     */
    private boolean initAlertMap() {
        boolean result = false;
        // Both maps exist before the device listener is registered below, so devicesAdded
        // callbacks never see them unset.
        alarmMap = new ConcurrentHashMap<String, Map<String, Alert>>();
        thresholdIdtoAlarmMap = new ConcurrentHashMap<Long, Alert>();
        Map<Class<IStartupService>, IStartupService> modelDependencies = getModelDependencies();
        IDeviceService deviceModel = (IDeviceService) modelDependencies.get(IDeviceService.class);
        if (deviceModel != null) {
            // The listener is registered before the initial fetch, so devices added while it runs
            // are also queried.
            deviceModel.addDeviceModelListener(this);
            Set<String> devices = deviceModel.getDeviceMap().keySet();
            // With no devices, processDeviceAlerts returns true without asking the server. Without
            // a device service, result stays false.
            result = processDeviceAlerts(devices);
        }
        return result;
    }

    /**
     * Deal with alarms that have come in from the event channel.
     */
    private void handleEventChannel(AlertEvent event) {
        Alert eventAlert = event.getAlert();
        processAlarm(eventAlert);
    }

    /**
     * Process the alarm appropriately and store in the alarm map.
     * If the alarm is resolved, we remove it from the map. If the device is not
     * there in the alarm map, we add the
     * alarm to the map with the deviceId as key.
     * An alarm that has the same deviceId and alarmId as of the alarm in the
     * alarm map are updated in the map
     * with the new alarm.
     * 
     * @param alert The alert to process.
     */
    private void processAlarm(Alert alert) {
        Map<String, Alert> alertMap;
        alertMap = alarmMap.get(alert.getDeviceId());
        // Resolved alerts are never stored. A resolved alert that is not tracked is ignored and no
        // listener is told.
        if (alert.isResolved()) {
            if (alertMap != null && alertMap.containsKey(alert.getGuid())) {
                // Alert has been resolved so remove it from map.
                alertMap.remove(alert.getGuid());
                alarmMap.put(alert.getDeviceId(), alertMap);
                // remove alert from threshold map if there is a threshold id
                if (alert.getThresholdId() != null) {
                    try {
                        // The threshold id arrives as a string. A value that is not numeric is
                        // skipped silently, and the alert stays tracked only by device and GUID.
                        Long tid = Long.parseLong(alert.getThresholdId());
                        thresholdIdtoAlarmMap.remove(tid);
                    } catch (NumberFormatException nfe) {
                    }
                }
                notifyAlarmRemoved(alert);
            }
        } else {
            // The new map reaches alarmMap only once an alert is put into it. If the device check
            // below fails, the map is dropped.
            if (alertMap == null) {
                // No alerts for this device yet, so create a new map
                alertMap = new ConcurrentHashMap<String, Alert>();
            }
            // Make sure device is still in model
            Map<Class<IStartupService>, IStartupService> modelDependencies = getModelDependencies();
            IDeviceService deviceModel = (IDeviceService) modelDependencies.get(IDeviceService.class);
            // Alerts for devices missing from the device model are dropped, so alarmMap only holds
            // devices the model knows.
            if (deviceModel.getDevice(alert.getDeviceId()) != null) {
                // A GUID already present counts as an update: listeners get alarmUpdated, not
                // alarmAdded.
                if (alertMap.containsKey(alert.getGuid())) {
                    // Alert already in map, just update the map
                    alertMap.put(alert.getGuid(), alert);
                    // Putting the inner map back keeps alarmMap pointing at it; for an existing
                    // device the put is a no-op.
                    alarmMap.put(alert.getDeviceId(), alertMap);
                    // store in thresholdId map if there is thresholdId
                    if (alert.getThresholdId() != null) {
                        try {
                            Long tid = Long.parseLong(alert.getThresholdId());
                            thresholdIdtoAlarmMap.put(tid, alert);
                        } catch (NumberFormatException nfe) {
                        }
                    }
                    notifyAlarmUpdated(alert);
                }
                else {
                    // Alert not already in map.
                    alertMap.put(alert.getGuid(), alert);
                    alarmMap.put(alert.getDeviceId(), alertMap);
                    // store in thresholdId map if there is thresholdId
                    if (alert.getThresholdId() != null) {
                        try {
                            Long tid = Long.parseLong(alert.getThresholdId());
                            thresholdIdtoAlarmMap.put(tid, alert);
                        } catch (NumberFormatException nfe) {
                        }
                    }
                    notifyAlarmAdded(alert);
                }
            }
        }
    }

    /**
     * Notify the listeners that an alarm was added.
     * 
     * @param alarm The new alarm that was added.
     */
    private void notifyAlarmAdded(Alert alarm) {
        // Iterating the copy-on-write list lets listeners add or remove themselves during a
        // callback. Callbacks run on the caller's thread.
        for (IAlarmListener listener : alarmListenerList) {
            listener.alarmAdded(alarm);
        }
    }

    /**
     * Notify the listeners that an alarm was updated.
     * 
     * @param alarm The alarm that was updated.
     */
    private void notifyAlarmUpdated(Alert alarm) {
        for (IAlarmListener listener : alarmListenerList) {
            listener.alarmUpdated(alarm);
        }
    }

    /**
     * Notify the listeners that an alarm was removed.
     * 
     * @param alarm The alarm that was removed.
     */
    private void notifyAlarmRemoved(Alert alarm) {
        for (IAlarmListener listener : alarmListenerList) {
            listener.alarmRemoved(alarm);
        }
    }

    /**
     * Process the alarms coming in from the server and store them in the alarm
     * map.
     * <P>
     * If the alarm is resolved, we remove it from the map. If the device is not
     * there in the alarm map, we add the
     * alarm to the map with the deviceId as key.
     * An alarm that has the same deviceId and alarmId as of the alarm in the
     * alarm map are updated in the map
     * with the new alarm.
     * 
     * @param deviceIds Ids of all the devices whose alarms need to be retrieved
     *            from the server.
     * @return {@code true} if we successfully got unresolved alerts from the
     *         service.
     */
    private boolean processDeviceAlerts(final Collection<String> deviceIds) {
        boolean result = true;
        // A null or empty id collection sends no request and counts as success.
        if (deviceIds != null && !deviceIds.isEmpty()) {
            UnresolvedAlertsRequester alertReq = new UnresolvedAlertsRequester(deviceIds,
                    ServerConnectionData.getInstance().getHost());
            // The request runs synchronously, so the alerts are ready once run returns.
            alertReq.run();
            if (alertReq.isSuccess()) {
                Collection<Alert> alerts = alertReq.getAlerts();
                // A successful reply with no alert collection still counts as success.
                if (alerts != null) {
                    for (Alert alert : alerts) {
                        processAlarm(alert);
                    }
                }
            }
            else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public Alert getAlarmWithDetails(final Alert alarm) {
        Alert returnAlarm = alarm;
        // The details request needs the device id, the start time and the GUID of the alarm.
        DetailsRequester dr = new DetailsRequester(alarm.getDeviceId(), alarm.getStartTimeInMillis(), alarm.getGuid(),
                ServerConnectionData.getInstance().getHost());
        dr.run();
        if (dr.isSuccess()) {
            returnAlarm = dr.getAlert();
            // Only the comment count of the tracked alert is refreshed. The caller gets the
            // server's copy, and on failure gets the argument back unchanged.
            Map<String, Alert> deviceAlerts = alarmMap.get(returnAlarm.getDeviceId());
            Alert updateCommentCount = deviceAlerts != null ? deviceAlerts.get(returnAlarm.getGuid()) : null;
            if (updateCommentCount != null) {
                updateCommentCount.setCommentCount(returnAlarm.getCommentCount());
            }
        }
        return returnAlarm;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public List<Class> loadAfter() {
        // Declaring the device service here makes it load first; initAlertMap and processAlarm
        // read it through getModelDependencies.
        List<Class> models = new ArrayList<Class>();
        models.add(IDeviceService.class);
        return models;
    }

    @Override
    public void unloadModel() {
        // Unsubscribe from the event channels when shutting down
        EventChannel.getInstance().unsubscribe(this);
        // Unsubscribe from the device model events
        IDeviceService deviceService = (IDeviceService) getModelDependencies().get(IDeviceService.class);
        deviceService.removeDeviceModelListener(this);
    }

    @Override
    public void devicesAdded(final Map<String, Device> devices) {
        // The ids are copied into a new list, so the requester does not hold a view of the
        // caller's map.
        Collection<String> deviceIds = new ArrayList<String>(devices.keySet());
        processDeviceAlerts(deviceIds);
    }

    @Override
    public void devicesChanged(final Map<String, Device> devices) {
    }

    @Override
    public void devicesRemoved(final Map<String, Device> devices) {
        Set<String> deviceIds = devices.keySet();
        for (String deviceId : deviceIds) {
            Map<String, Alert> alertMap = alarmMap.get(deviceId);
            if (alertMap != null) {
                // Listeners get alarmRemoved for each of the device's alerts before its entry is
                // dropped.
                for (Alert alert : alertMap.values()) {
                    notifyAlarmRemoved(alert);
                }
                alarmMap.remove(deviceId);
            }
        }
    }

    @Override
    public void addAlarmListener(final IAlarmListener alarmListener) {
        // Duplicates are refused for alarm listeners. Acknowledgment listeners are added without
        // this check, so adding one twice gives two callbacks.
        if (!alarmListenerList.contains(alarmListener)) {
            alarmListenerList.add(alarmListener);
        }
    }

    @Override
    public void removeAlarmListener(final IAlarmListener alarmListener) {
        alarmListenerList.remove(alarmListener);
    }

    @Override
    public void resolveAlarm(Alert alarm,Host clientBotHost) {
        // Ask the server to resolve the alert.
        if((clientBotHost!=null) && (alarm!=null)){
            new ResolveAlertRequester(alarm, ServerConnectionData.getInstance().getHost(),clientBotHost).run();
        }
    }

    @Override
    public Collection<Alert> getAlarmsByDate(Collection<String> deviceIds,
            long startTime, long endTime) {
        AlertsByDateRequester alertsByDateRequester = new AlertsByDateRequester(
                deviceIds, startTime, endTime, ServerConnectionData
                        .getInstance().getHost());
        alertsByDateRequester.run();
        return alertsByDateRequester.getAlerts();
    }

    @Override
    public void retrieveAlarmClip(final String deviceId, final String alertId,
            final String imageId, final long timeStamp,
            final IAlarmClipListener clipListener) {
        // Results are delivered to the clip listener
        new AlertClipRequester(deviceId, timeStamp, 0L, 0L, alertId, imageId,
                clipListener, ServerConnectionData
                        .getInstance().getHost()).run();
    }

    @Override
    public boolean setAcknowledgmentStatus(
            final Collection<Alert> alarms,
            final AcknowledgmentStatus status, final String comment) {
        
        // Ask the server to set the acknowledgment status
        AlarmAcknowledgmentRequester req = 
            new AlarmAcknowledgmentRequester(ServerConnectionData.getInstance().getHost());
        req.setStatus(status);
        req.setComment(comment);
        for (Alert alarm : alarms) {
            req.addAlert(alarm.getDeviceId(), alarm.getGuid());
        }
        // Long timeout and no retries for status changes of many alerts
        req.setTimeout(120000);
        req.setRetries(0);
        req.run();
        // Only a "409" conflict response is reported as failure
        if (!req.isSuccess() && (req.getHttpResult().getURLReturnCode() == 409)) {
            return false;
        }
        return true;
    }

    /**
     * Get the acknowledgments for the specified alert.
     * 
     * @param alert The alert for which we want acknowledgments.
     * @return A (possibly empty) collection of acknowledgments for the specified alert.
     */
    @Override
    public Collection<AlarmAcknowledgment<?>> getAcknowledgments(final Alert alert) {
        Host host = ServerConnectionData.getInstance().getHost();
        String deviceId = alert.getDeviceId();
        String alertId = alert.getGuid();
        GetAcknowledgmentsRequester req = new GetAcknowledgmentsRequester(host, deviceId, alertId);
        req.run();
        // On failure the caller gets an immutable empty list, never null.
        if (req.isSuccess()) {
            AlarmAcknowledgmentSet set = req.getAcknowledgments();
            return set.getAcknowledgments();
        }
        return Collections.emptyList();
    }

    /**
     * Deletes the comment from server.
     *
     * @param comment The acknowledgment that needs to be removed.
     * @param hostDeviceId The device id the comment belongs to.
     */
    @Override
    public void deleteComment(AlarmAcknowledgmentComment comment,String hostDeviceId) {
        DeleteAcknowledgmentRequester dar = 
        new DeleteAcknowledgmentRequester(ServerConnectionData.getInstance().getHost(),comment,hostDeviceId);
        dar.run();
    }
    
    @Override
    public void addAcknowledgmentEventListener(final IAlarmAcknowledgmentListener listener) {
        acknowledgmentListenerList.add(listener);
    }

    @Override
    public void removeAcknowledgmentEventListener(final IAlarmAcknowledgmentListener listener) {
        acknowledgmentListenerList.remove(listener);
    }

    /**
     * Process an acknowledgment event.
     * 
     * @param event The event that was received.
     */
    private void handleEventChannel(final AlarmAcknowledgmentEvent event) {
        // Go through the list of acknowledgment event listeners and invoke
        // the correct callback
        AlarmAcknowledgment<?> ack = event.getAcknowledgment();
        // Event types other than CREATE and DELETE notify no listener, but the alarm is still
        // refreshed below.
        if (event.getType() == AlarmAcknowledgmentEvent.AcknowledgmentChange.CREATE) {
            for (IAlarmAcknowledgmentListener listener : acknowledgmentListenerList) {
                listener.acknowledgmentCreated(ack);
            }
        }
        else if (event.getType() == AlarmAcknowledgmentEvent.AcknowledgmentChange.DELETE) {
            for (IAlarmAcknowledgmentListener listener : acknowledgmentListenerList) {
                listener.acknowledgmentDeleted(ack);
            }
        }
        
        // Update the alarm tracked for this acknowledgment
        for (Map<String, Alert> alertMap : alarmMap.values()) {
            Alert ackAlarm = alertMap.get(ack.getAlertId());
            if (ackAlarm != null) {
                // Using get details to update the alarm
                getAlarmWithDetails(ackAlarm);
            }
        }
    }

}
