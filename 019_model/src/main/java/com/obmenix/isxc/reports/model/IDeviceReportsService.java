/*
 * Defines the startup service for device reports and export configurations. It covers cached
 * report lookups and requests that create, update or delete reports and exports on the server. It
 * also registers listeners for report and export changes and answers sensor-history and
 * report-column queries. In the implementation shown, the mutating calls only send requests; the
 * caches change when the matching server event is applied.
 */
package com.obmenix.isxc.reports.model;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorHistory;
import com.netbotz.model.export.ExportConfig;
import com.netbotz.model.report.IReportColumn;
import com.netbotz.model.report.ReportEntry;

import java.util.Collection;
import java.util.List;

public interface IDeviceReportsService extends IStartupService {
    String REPORT_TYPE_KEY = "reporttypekey";

    Collection<ReportEntry> getDeviceReports();

    /**
     * Decides newness by whether the report's id is already in the cached map, not by asking the
     * server.
     */
    boolean isNewReport(ReportEntry reportEntry);

    /**
     * Unlike getDeviceReports, this goes to the server on each call and does not update the cache.
     */
    Collection<ReportEntry> getLatestDeviceReports();

    void createReport(ReportEntry reportEntry);

    void updateReport(ReportEntry reportEntry);

    void deleteReport(ReportEntry reportEntry);

    Collection<ExportConfig> getExportConfigurations();

    ExportConfig getExportConfiguration(ReportEntry reportEntry);

    void addExportConfigListener(IExportConfigurationListener listener);

    void removeExportConfigListener(IExportConfigurationListener listener);

    void createExportConfiguration(ExportConfig exportConfig);

    void deleteExportConfiguration(String[] exportConfigIds);

    Collection<ReportEntry> getReportsUsingExport(String exportConfigId);

    void addDeviceReportListener(IDeviceReportListener listener);

    void removeDeviceReportListener(IDeviceReportListener listener);

    boolean testExport(ExportConfig exportConfig);

    List<SensorHistory> getSensorHistoryForGraph(Collection<Device> devices, Collection<Sensor> sensors, long startTime, long endTime);

    List<SensorHistory> getSensorHistoryForTable(Collection<Device> devices, Collection<Sensor> sensors, long startTime, long endTime);

    List<IReportColumn> getColumns();

    List<IReportColumn> getDefaultColumns();

    ReportEntry getReport(String id);

    /**
     * Fetches from the server, stores the match in the cache and returns it, or null if the
     * request fails or no report has that id.
     */
    ReportEntry getReportFromServer(String id);
}
