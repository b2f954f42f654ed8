/*
 * Keeps a client-side cache of device reports and export configurations and sends their changes to
 * the server. loadModel fills reportMap and exportConfigs from the server and builds the report
 * column lists. It also registers with the custom-property service, the event channel and the
 * sensor service, and unloadModel removes those registrations. Create, update and delete calls
 * only send requests and leave the caches alone. The two handleEventChannel overloads apply report
 * and export events to the caches and then notify listeners. Sensor removals are stripped from
 * cached reports locally.
 */
package com.obmenix.isxc.reports.model.internal;

import com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyKeyListener;
import com.obmenix.isxc.customproperties.model.services.ICustomPropertyService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.reports.model.IDeviceReportListener;
import com.obmenix.isxc.reports.model.IDeviceReportsService;
import com.obmenix.isxc.reports.model.IExportConfigurationListener;
import com.obmenix.isxc.reports.model.Messages;
import com.obmenix.isxc.reports.model.internal.requesters.CreateReportRequester;
import com.obmenix.isxc.reports.model.internal.requesters.DeleteReportRequester;
import com.obmenix.isxc.reports.model.internal.requesters.GetHistoryRequester;
import com.obmenix.isxc.reports.model.internal.requesters.GetReportsRequester;
import com.obmenix.isxc.reports.model.internal.requesters.export.CreateExportRequester;
import com.obmenix.isxc.reports.model.internal.requesters.export.DeleteExportRequester;
import com.obmenix.isxc.reports.model.internal.requesters.export.GetExportRequester;
import com.obmenix.isxc.reports.model.internal.requesters.export.TestExportRequester;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorServiceListener;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorHistory;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.common.PersistentEvent;
import com.netbotz.model.common.SchedulerEvent;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.model.export.ExportConfig;
import com.netbotz.model.export.ExportEvent;
import com.netbotz.model.report.ICustomPropertyColumn;
import com.netbotz.model.report.IReportColumn;
import com.netbotz.model.report.MaxPointsGraphReportFilter;
import com.netbotz.model.report.ReportColumnFactory;
import com.netbotz.model.report.ReportEntry;
import com.netbotz.model.report.ReportEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ui.PlatformUI;

public class DeviceReportsService extends AbstractStartupService
        implements EventChannelListener, IDeviceReportsService, ICustomPropertyKeyListener {
    /**
     * Report cache keyed by report id; getDeviceReports and the sensor listener work on its live
     * values view.
     */
    private final Map<String, ReportEntry> reportMap =
            new ConcurrentHashMap<String, ReportEntry>();

    /**
     * Copy-on-write lists let the notify loops iterate a snapshot, so a listener may add or remove
     * itself during a callback without a ConcurrentModificationException.
     */
    private final List<IDeviceReportListener> reportListeners =
            new CopyOnWriteArrayList<IDeviceReportListener>();

    private final List<IExportConfigurationListener> exportListeners =
            new CopyOnWriteArrayList<IExportConfigurationListener>();

    /**
     * Guarded by synchronizing on the list itself in loadModel, keyAdded and keyRemoved;
     * getColumns hands out this same list rather than a copy.
     */
    private final List<IReportColumn> allReportColumns = new ArrayList<IReportColumn>();

    /**
     * Stays null until loadModel has loaded the reports successfully.
     */
    private List<IReportColumn> defaultReportColumns;

    private final Map<String, ExportConfig> exportConfigs =
            new ConcurrentHashMap<String, ExportConfig>();
    /**
     * Kept so unloadModel can remove the same instance that loadModel registered.
     */
    private SensorListener sensorlistener;

    @Override
    public String getTaskMessage() {
        return Messages.loadingDeviceReports;
    }

    @SuppressWarnings("unused")
    @Override
    public boolean loadModel() {
        // Passes null where getLatestDeviceReports passes the root group id.
        GetReportsRequester getReportsRequester = new GetReportsRequester(ServerConnectionData
                .getInstance().getHost(), null);
        getReportsRequester.run();
        boolean result = getReportsRequester.isSuccess();

        // If the report fetch fails, the cache stays empty, no columns are built and neither the
        // custom-property nor the event-channel subscription happens. The export configs and the
        // sensor listener below are still loaded.
        if (result) {
            Collection<ReportEntry> deviceReports = getReportsRequester.getReports();

            if (deviceReports != null) {
                for (ReportEntry reportEntry : deviceReports) {
                    reportMap.put(reportEntry.getId(), reportEntry);
                }
            }

            // Available through getModelDependencies because loadAfter lists
            // ICustomPropertyService.
            ICustomPropertyService customPropertyService =
                    (ICustomPropertyService) getModelDependencies()
                            .get(ICustomPropertyService.class);

            List<IReportColumn> reportColumns = ReportColumnFactory.getColumns(
                    customPropertyService.getCustomPropertyKeys(), 2);

            // Clear and refill happen under the same lock that keyAdded and keyRemoved take, so
            // those never see a half-filled list.
            synchronized (allReportColumns) {
                allReportColumns.clear();
                allReportColumns.addAll(reportColumns);
            }

            defaultReportColumns = ReportColumnFactory.getDefaultColumns();
            // The key listener is registered only after the columns exist, so keyAdded appends to
            // a full list rather than one that is about to be cleared.
            customPropertyService.addCustomPropertyKeyListener(this);
            EventChannel eventChannel = EventChannel.getInstance();
            eventChannel.subscribe(this);
        }

        GetExportRequester getExportRequester =
                new GetExportRequester(ServerConnectionData.getInstance().getHost());
        getExportRequester.run();

        // A failed export fetch leaves exportConfigs as it was and does not change the value
        // loadModel returns.
        if (getExportRequester.isSuccess()) {
            Collection<ExportConfig> configs = getExportRequester.getExportConfigs();

            for (ExportConfig exportConfig : configs) {
                exportConfigs.put(exportConfig.getId(), exportConfig);
            }
        }

        ISensorService sensorService = (ISensorService) PlatformUI.getWorkbench()
                .getService(ISensorService.class);
        // Registered whether or not the report fetch succeeded.
        sensorlistener = new SensorListener();
        sensorService.addListener(sensorlistener);
        // Reflects only the report fetch.
        return result;
    }

    @Override
    public void unloadModel() {
        // Undoes the registrations made by loadModel; the cached reports, exports and columns are
        // left in place.
        ICustomPropertyService customPropertyService = (ICustomPropertyService) getModelDependencies()
                .get(ICustomPropertyService.class);
        customPropertyService.removeCustomPropertyKeyListener(this);

        ISensorService sensorService = (ISensorService) PlatformUI.getWorkbench()
                .getService(ISensorService.class);
        sensorService.removeListener(sensorlistener);
        EventChannel eventChannel = EventChannel.getInstance();
        eventChannel.unsubscribe(this);
    }

    @Override
    public List<Class> loadAfter() {
        // Services that must start before this one; the group and custom-property services are
        // later read through getModelDependencies.
        List<Class> list = new ArrayList<Class>();
        list.add(IDeviceGroupService.class);
        list.add(IDeviceService.class);
        list.add(ICustomPropertyService.class);
        return list;
    }

    private void handleEventChannel(ReportEvent ev) {
        // The cache is updated before listeners are told, so a listener that calls getReport sees
        // the new state. Event types other than the four handled here are ignored.
        ReportEntry entry = ev.getEntry();

        // Report events use SchedulerEvent types, while export events below use PersistentEvent
        // types.
        if (ev.getType().equals(SchedulerEvent.Type.DELETE)) {
            reportMap.remove(entry.getId());
            notifyReportRemoved(entry);
        } else if (ev.getType().equals(SchedulerEvent.Type.CREATE)) {
            reportMap.put(entry.getId(), entry);
            notifyReportAdded(entry);
        } else if (ev.getType().equals(SchedulerEvent.Type.UPDATE)
                || ev.getType().equals(SchedulerEvent.Type.STATE)) {
            reportMap.put(entry.getId(), entry);
            notifyReportUpdated(entry);
        }
    }

    private void notifyReportAdded(ReportEntry entry) {
        // An exception thrown by one listener leaves this loop, so listeners after it are not
        // called for this entry; the same holds for the other notify loops.
        for (IDeviceReportListener listener : reportListeners) {
            listener.deviceReportAdded(entry);
        }
    }

    private void notifyReportRemoved(ReportEntry entry) {
        for (IDeviceReportListener listener : reportListeners) {
            listener.deviceReportRemoved(entry);
        }
    }

    private void notifyReportUpdated(ReportEntry entry) {
        for (IDeviceReportListener listener : reportListeners) {
            listener.deviceReportUpdated(entry);
        }
    }

    @Override
    public Collection<ReportEntry> getDeviceReports() {
        // A live view backed by the map, so it reflects later events instead of being a snapshot.
        Collection<ReportEntry> reports = reportMap.values();
        return reports;
    }

    @Override
    public boolean isNewReport(ReportEntry re) {
        // re must not be null; for example, an entry whose id came from the server is not new.
        return !reportMap.containsKey(re.getId());
    }

    @Override
    public void createReport(ReportEntry reportEntry) {
        // Null is ignored without sending anything.
        if (reportEntry != null) {
            // Every listener is told before the request runs; the cache itself only gains the
            // entry when a CREATE report event is applied.
            for (IDeviceReportListener l : reportListeners) {
                l.waitForNewReport();
            }

            CreateReportRequester create = new CreateReportRequester(ServerConnectionData
                    .getInstance().getHost(), reportEntry);
            create.run();
        }
    }

    @Override
    public void updateReport(ReportEntry reportEntry) {
        if (reportEntry != null) {
            // Updates go through the same create requester as createReport, but without the
            // waitForNewReport calls, and the caller gets no success result.
            CreateReportRequester create = new CreateReportRequester(ServerConnectionData
                    .getInstance().getHost(), reportEntry);
            create.run();
            create.isSuccess();

        }
    }

    @Override
    public void deleteReport(ReportEntry report) {
        if (report != null) {
            // The server takes an id array; the cached entry stays until a DELETE report event
            // removes it.
            DeleteReportRequester del = new DeleteReportRequester(ServerConnectionData
                    .getInstance().getHost(), new String[] {report.getId()});
            del.run();

        }
    }

    @Override
    public Collection<ExportConfig> getExportConfigurations() {
        return exportConfigs.values();
    }

    @Override
    public ExportConfig getExportConfiguration(ReportEntry reportEntry) {
        ExportConfig result = null;

        // Scans a snapshot array; this local shadows the exportConfigs field.
        ExportConfig[] exportConfigs =
                getExportConfigurations().toArray(new ExportConfig[0]);

        for (ExportConfig exportConfig : exportConfigs) {
            // Returns null when the report has no export id or no cached config has that id. For
            // example, export "e1" matches only the config whose id is "e1".
            if (reportEntry.getExport() != null
                    && reportEntry.getExport().equals(exportConfig.getId())) {
                result = exportConfig;
                break;
            }
        }

        return result;
    }

    @Override
    public void deleteExportConfiguration(String[] exportConfigIds) {
        // Only sends the request; cached configs leave when DELETE export events are applied.
        DeleteExportRequester req = new DeleteExportRequester(ServerConnectionData.getInstance()
                .getHost(), exportConfigIds);
        req.run();
    }

    private void handleEventChannel(ExportEvent ev) {
        // Same order as for reports: the cache changes first, then export listeners are called.
        // Other event types are ignored.
        ExportConfig export = ev.getPersistent();

        if (ev.getType().equals(PersistentEvent.Type.DELETE)) {
            exportConfigs.remove(export.getId());

            for (IExportConfigurationListener listener : exportListeners) {
                listener.exportRemoved(export);
            }
        } else if (ev.getType().equals(PersistentEvent.Type.CREATE)) {
            exportConfigs.put(export.getId(), export);

            for (IExportConfigurationListener listener : exportListeners) {
                listener.exportAdded(export);
            }
        } else if (ev.getType().equals(PersistentEvent.Type.UPDATE)) {
            exportConfigs.put(export.getId(), export);

            for (IExportConfigurationListener listener : exportListeners) {
                listener.exportUpdated(export);
            }
        }
    }

    @Override
    public void addExportConfigListener(IExportConfigurationListener listener) {
        // Duplicates are ignored, so each listener gets one call per event.
        if (!exportListeners.contains(listener)) {
            exportListeners.add(listener);
        }
    }

    @Override
    public void removeExportConfigListener(IExportConfigurationListener listener) {
        // Removing a listener that is not registered does nothing.
        if (exportListeners.contains(listener)) {
            exportListeners.remove(listener);
        }
    }

    @Override
    public Collection<ReportEntry> getReportsUsingExport(String exportConfigId) {
        // Returns a new list each call. exportConfigId must not be null, and reports with no
        // export never match because equals(null) is false.
        List<ReportEntry> reports = new ArrayList<ReportEntry>();

        for (ReportEntry report : reportMap.values()) {
            if (exportConfigId.equals(report.getExport())) {
                reports.add(report);
            }
        }

        return reports;
    }

    /**
     * Fetches the reports of the root device group directly from the server.
     */
    @Override
    public Collection<ReportEntry> getLatestDeviceReports() {
        // The request's success is not checked before reading the reports, and reportMap is not
        // updated.
        GetReportsRequester getReportsRequester = new GetReportsRequester(ServerConnectionData
                .getInstance().getHost(), ((IDeviceGroupService) getModelDependencies().get(
                IDeviceGroupService.class)).getRoot().getId());
        getReportsRequester.run();

        return getReportsRequester.getReports();
    }

    @Override
    public void addDeviceReportListener(IDeviceReportListener listener) {
        if (!reportListeners.contains(listener)) {
            reportListeners.add(listener);
        }
    }

    @Override
    public void removeDeviceReportListener(IDeviceReportListener listener) {
        if (reportListeners.contains(listener)) {
            reportListeners.remove(listener);
        }
    }

    @Override
    public boolean testExport(ExportConfig exportConfig) {
        TestExportRequester req = new TestExportRequester(ServerConnectionData.getInstance()
                .getHost(), exportConfig);
        req.run();
        // True unless the requester reports failure.
        return !req.isFailed();
    }

    @Override
    public void createExportConfiguration(ExportConfig exportConfig) {
        // Only sends the request; the cache gains the config when a CREATE export event is
        // applied.
        CreateExportRequester requester = new CreateExportRequester(ServerConnectionData
                .getInstance().getHost(), exportConfig);
        requester.run();
    }

    @Override
    public List<SensorHistory> getSensorHistoryForGraph(Collection<Device> devices,
            Collection<Sensor> sensors, long startTime, long endTime) {
        // Runs the request on the calling thread with a MaxPointsGraphReportFilter(700L) and a
        // true flag, then returns its history.
        GetHistoryRequester req = new GetHistoryRequester(ServerConnectionData.getInstance()
                .getHost(), devices, sensors, startTime, endTime,
                new MaxPointsGraphReportFilter(700L), true);
        req.run();
        return req.getHistory();
    }

    @Override
    public List<SensorHistory> getSensorHistoryForTable(Collection<Device> devices,
            Collection<Sensor> sensors, long startTime, long endTime) {
        return null;
    }

    @Override
    public List<IReportColumn> getColumns() {
        // Callers share this list, whose contents change when custom property keys are added or
        // removed.
        return allReportColumns;
    }

    @Override
    public List<IReportColumn> getDefaultColumns() {
        // Null if loadModel has not loaded the reports successfully.
        return defaultReportColumns;
    }

    @Override
    public void keyAdded(CustomPropertyKey customPropertyKey) {
        // Appends the columns for the new key under the list lock; it does not check for
        // duplicates.
        List<IReportColumn> customPropertyColumns = ReportColumnFactory
                .createCustomPropertyColumn(customPropertyKey);

        synchronized (allReportColumns) {
            allReportColumns.addAll(customPropertyColumns);
        }
    }

    @Override
    public void keyChanged(CustomPropertyKey customPropertyKey) {
    }

    @Override
    public void keyRemoved(CustomPropertyKey customPropertyKey) {
        synchronized (allReportColumns) {
            // Matching columns are collected first and removed afterwards, because removing during
            // the for-each would make the ArrayList iterator throw.
            Collection<IReportColumn> removeThese = new HashSet<IReportColumn>();

            for (IReportColumn column : allReportColumns) {
                // Only custom-property columns whose key id matches the removed key are dropped;
                // built-in columns are never touched.
                if (column instanceof ICustomPropertyColumn
                        && ((ICustomPropertyColumn) column).getCustomPropertyKeyId() == customPropertyKey
                                .getId()) {
                    removeThese.add(column);
                }
            }

            allReportColumns.removeAll(removeThese);
        }
    }

    @Override
    public ReportEntry getReport(String id) {
        // Reads the cache only and returns null for an unknown id.
        return reportMap.get(id);
    }

    @Override
    public ReportEntry getReportFromServer(String id) {
        ReportEntry reportEntry = null;
        // Fetches the full report list with the same null argument as loadModel, then keeps the
        // entry whose id matches, or the last one if several do.
        GetReportsRequester getReportsRequester = new GetReportsRequester(ServerConnectionData
                .getInstance().getHost(), null);
        getReportsRequester.run();
        boolean result = getReportsRequester.isSuccess();

        if (result) {
            Collection<ReportEntry> deviceReports = getReportsRequester.getReports();

            for (ReportEntry re : deviceReports) {
                if (re.getId().equals(id)) {
                    reportEntry = re;
                }
            }

            if (reportEntry != null) {
                // Only the matching entry is refreshed in the cache, and no listener is notified.
                reportMap.put(id, reportEntry);
            }
        }

        return reportEntry;
    }

    /**
     * Acts only on sensor removals; the updated and added callbacks do nothing.
     */
    private class SensorListener implements ISensorServiceListener {
        @Override
        public void sensorsUpdated(Collection<Sensor> sensors) {
        }

        @Override
        public void sensorsRemoved(Collection<Sensor> sensors) {
            // An empty removal returns at once, without scanning the reports.
            if (!sensors.isEmpty()) {
                Collection<String> sensorIds = new ArrayList<String>(sensors.size());

                for (Sensor sensor : sensors) {
                    sensorIds.add(sensor.getId());
                }

                for (ReportEntry reportEntry : reportMap.values()) {
                    // For example, a report with sensors [a, b, c] and a removal of b gets [a, c]
                    // set back and fires deviceReportUpdated. The change is local and is not sent
                    // to the server.
                    Collection<String> oldSensorIds = reportEntry.getSensorIds();

                    // removeAll returns false when none of the removed sensors were in this
                    // report, so untouched reports cause no notification.
                    if (oldSensorIds.removeAll(sensorIds)) {
                        reportEntry.setSensorIds(oldSensorIds);
                        notifyReportUpdated(reportEntry);
                    }
                }
            }
        }

        @Override
        public void sensorsAdded(Collection<Sensor> sensors) {
        }
    }
}
