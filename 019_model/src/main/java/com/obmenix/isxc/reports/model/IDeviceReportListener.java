package com.obmenix.isxc.reports.model;

import com.netbotz.model.report.ReportEntry;

/**
 * Receives report add, update and removal notifications, plus waitForNewReport, which
 * DeviceReportsService.createReport calls on every listener before it sends a create request.
 */
public interface IDeviceReportListener {
    void deviceReportAdded(ReportEntry reportEntry);

    void deviceReportUpdated(ReportEntry reportEntry);

    void deviceReportRemoved(ReportEntry reportEntry);

    void waitForNewReport();
}
