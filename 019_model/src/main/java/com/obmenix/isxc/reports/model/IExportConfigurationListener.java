package com.obmenix.isxc.reports.model;

import com.netbotz.model.export.ExportConfig;

/**
 * Called by DeviceReportsService after its export cache has changed for an event.
 */
public interface IExportConfigurationListener {
    void exportAdded(ExportConfig exportConfig);

    void exportUpdated(ExportConfig exportConfig);

    void exportRemoved(ExportConfig exportConfig);
}
