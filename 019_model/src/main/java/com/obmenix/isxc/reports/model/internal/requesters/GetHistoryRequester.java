/*
 * Requests sensor history for chosen devices and sensors over a start-to-stop range and collects
 * the reply. The constructors fix the query and the report type, and setIncludeAlerts may change
 * the alert flag before the request is built. decorateHttpHints turns that state into request
 * parameters. handleXmlResult reads the returned object stream into two lists, which getHistory
 * and getSensorSummaryData then expose, so both lists stay empty until a result has been handled.
 */
package com.obmenix.isxc.reports.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorHistory;
import com.obmenix.varlib.model.sensors.SensorSummaryData;
import com.netbotz.model.devices.DeviceUtils;
import com.netbotz.model.report.ReportFilter;
import com.netbotz.model.report.ReportType;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GetHistoryRequester extends AbstractXmlServerRequester
{
    private final Collection<Sensor> _sensors;
    private final Collection<Device> _devices;
    private final long _start;
    private final long _stop;
    private final ReportFilter _reportFilter;
    /**
     * No constructor sets this, so it is false unless setIncludeAlerts is called before the hints
     * are built.
     */
    private boolean _includeAlerts;
    private final List<SensorHistory> historyList = new ArrayList<SensorHistory>();
    private final List<SensorSummaryData> ssdHistory = new ArrayList<SensorSummaryData>();
    /**
     * Sent as the type parameter through toString; whichever constructor ran chooses it.
     */
    private ReportType reportType;
    
 
    

    /**
     * isGraph picks GRAPH when true and TABLE when false.
     */
    public GetHistoryRequester(Host host, Collection<Device> devices, Collection<Sensor> sensors, long start, long stop, ReportFilter reportFilter, boolean isGraph)
    {
        super(host, "/nbc/compress/sensor/history");
        if (isGraph) {
        	reportType = ReportType.GRAPH;
        } else {
        	reportType = ReportType.TABLE;
        }
        _devices = devices;
        _sensors = sensors;
        
        _start = start;
        _stop = stop;
        _reportFilter = reportFilter;
    }

    /**
     * Behaves like the boolean constructor with isGraph false: the report type is TABLE.
     */
    public GetHistoryRequester(Host host, Collection<Device> devices, Collection<Sensor> sensors, long start, long stop, ReportFilter reportFilter)
    {
    	super(host, "/nbc/compress/sensor/history");
    	reportType = ReportType.TABLE;
    	_devices = devices;
    	_sensors = sensors;    	
    	_start = start;
    	_stop = stop;
    	_reportFilter = reportFilter;
    }
    
    public GetHistoryRequester(Host host, Collection<Device> devices, Collection<Sensor> sensors, long start, long stop, ReportFilter reportFilter, ReportType reportType)
    {
    	super(host, "/nbc/compress/sensor/history");
    	_devices = devices;
    	_sensors = sensors;    	
    	_start = start;
    	_stop = stop;
    	_reportFilter = reportFilter;
    	this.reportType = reportType;
    }
    
    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        HttpHints myHints = super.decorateHttpHints(hints);
        
        // Adds one nbDeviceID parameter for each id that DeviceUtils.getAccessibleIds returns for
        // the devices.
        for (String id : DeviceUtils.getAccessibleIds(this._devices))
        {
            myHints.addParameter("nbDeviceID", id);
        }
        
        // Null entries in the sensor collection are skipped; every other sensor adds its own
        // repeated sensor parameter.
        for (Sensor sensor : _sensors)
        {
            if (sensor != null)
            {
                myHints.addParameter("sensor", sensor.getId());
            }
        }
        
        // Start and stop go out as plain decimal strings, so 1500 becomes "1500".
        myHints.addParameter("start", Long.toString(_start));
        myHints.addParameter("stop", Long.toString(_stop));
        myHints.addParameter("type", reportType.toString());
        myHints.addParameter("alerts", Boolean.toString(_includeAlerts));
        
        // The filter is optional: with none, no filter parameter is sent at all.
        if (_reportFilter != null)
        {
            myHints.addParameter("filter", objectToXml(_reportFilter));
        }
 
        return myHints;
    }
    
    public void setIncludeAlerts(boolean includeAlerts)
    {
        _includeAlerts = includeAlerts;
    }
    
    public Collection<Sensor> getSensors()
    {
        return _sensors;
    }
    
    public long getStart()
    {
        return _start;
    }
    
    public long getStop()
    {
        return _stop;
    }
    
    /**
     * Reads objects until a null arrives or the requester is closed; obj starts as a non-null
     * value, so the loop runs at least once. SensorHistory and SensorSummaryData objects go to
     * their lists in arrival order, and any other object type is dropped.
     */
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        Object obj = "";
        while (obj != null && !isClosed())
        {
            obj = input.readObject();
            if(obj instanceof SensorHistory) {
	            	historyList.add((SensorHistory)obj);
            } else if(obj instanceof SensorSummaryData) {
           
            	ssdHistory.add((SensorSummaryData)obj);
            
            }
        }
        
        
   
    }
    
    /**
     * Returns the live list that handleXmlResult fills, not a copy.
     */
    public List<SensorHistory> getHistory()
    {
        return historyList;
        
    }
    public List<SensorSummaryData> getSensorSummaryData()
    {
        return ssdHistory;
        
    }

}
