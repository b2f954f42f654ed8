/*
 * Builds a server request for sensor history at the compressed history path. The constructors only
 * store devices, sensors, the time window, filter, report type and an optional point limit.
 * decorateHttpHints turns those fields into request parameters when the hints are built. The
 * alerts flag is read only at that moment, so setIncludeAlerts has to be called before the hints
 * are decorated for it to take effect.
 */
package com.obmenix.isxc.reports.model;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.model.devices.DeviceUtils;
import com.netbotz.model.report.ReportFilter;
import com.netbotz.model.report.ReportType;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerCallbackRequester;

import java.io.IOException;
import java.util.Collection;

public class GetHistoryCallbackRequester extends AbstractXmlServerCallbackRequester {
    private final Collection<Sensor> _sensors;
    private final Collection<Device> _devices;
    private final long _start;
    private final long _stop;
    private final ReportFilter _reportFilter;
    private boolean _includeAlerts;
    private ReportType _type;
    private int _maxDatapoints;

    public GetHistoryCallbackRequester(Host host, Collection<Device> devices,
            Collection<Sensor> sensors, long start, long stop,
            ReportFilter reportFilter, Object target, ReportType type) {
        // Passes -1 as the point limit, which decorateHttpHints treats as "send no max parameter".
        this(host, devices, sensors, start, stop, reportFilter, target, type, -1);
    }

    public GetHistoryCallbackRequester(Host host, Collection<Device> devices,
            Collection<Sensor> sensors, long start, long stop,
            ReportFilter reportFilter, Object target, ReportType type, int maxDatapoints) {
        // The history path and the callback target go to the base requester; the remaining
        // arguments are kept for decorateHttpHints.
        super(host, "/nbc/compress/sensor/history", target); //$NON-NLS-1$
        _devices = devices;
        _sensors = sensors;
        _start = start;
        _stop = stop;
        _reportFilter = reportFilter;
        _type = type;
        _maxDatapoints = maxDatapoints;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        HttpHints httpHints = super.decorateHttpHints(hints);

        // The same parameter name is added once per accessible device id, so two ids give two
        // nbDeviceID entries.
        for (String id : DeviceUtils.getAccessibleIds(_devices)) {
            httpHints.addParameter("nbDeviceID", id); //$NON-NLS-1$
        }

        for (Sensor sensor : _sensors) {
            // Null entries are skipped, but _sensors itself must not be null or the loop throws.
            if (sensor != null) {
                httpHints.addParameter("sensor", sensor.getId()); //$NON-NLS-1$
            }
        }

        // Zero or negative limits leave the server's own limit in place by omitting the parameter.
        if (_maxDatapoints > 0) {
            httpHints.addParameter("max", Integer.toString(_maxDatapoints)); //$NON-NLS-1$
        }

        httpHints.addParameter("start", Long.toString(_start)); //$NON-NLS-1$
        httpHints.addParameter("stop", Long.toString(_stop)); //$NON-NLS-1$
        // _type has no null check, so a null report type fails here when the hints are built.
        httpHints.addParameter("type", _type.toString()); //$NON-NLS-1$
        // Sent as "false" unless setIncludeAlerts(true) ran first.
        httpHints.addParameter("alerts", Boolean.toString(_includeAlerts)); //$NON-NLS-1$

        if (_reportFilter != null) {
            // The filter object is serialized to XML and sent as one parameter value; without a
            // filter the parameter is left out.
            httpHints.addParameter("filter", objectToXml(_reportFilter)); //$NON-NLS-1$
        }

        return httpHints;
    }

    public void setIncludeAlerts(boolean v) {
        _includeAlerts = v;
    }

    public Collection<Sensor> getSensors() {
        return _sensors;
    }

    public long getStart() {
        return _start;
    }

    public long getStop() {
        return _stop;
    }
}
