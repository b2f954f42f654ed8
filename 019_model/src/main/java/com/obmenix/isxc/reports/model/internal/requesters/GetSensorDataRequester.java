/*
 * Requests raw sensor data for chosen devices and sensors between start and stop, and collects
 * every SensorData object in the reply. The constructors and the two setters fix the query, and
 * decorateHttpHints turns it into parameters. handleHttpResult wraps the response body in an
 * ObjectInputStream and hands it to handleXmlResult, which fills the list that getSensorData
 * returns. The setters only affect the request if they are called before the hints are built.
 */
package com.obmenix.isxc.reports.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorData;
import com.netbotz.model.devices.DeviceUtils;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GetSensorDataRequester extends AbstractXmlServerRequester
{
    private final Collection<Sensor> _sensors;
    private final Collection<Device> _devices;
    private final long _start;
    private final long _stop;
    private boolean _includeAlerts;
    /**
     * Sent as the percentage parameter; the short constructor sets it to 100.0.
     */
    private double _percentage;
    private final List<SensorData> reportData = new ArrayList<SensorData>();
    
    /**
     * This constructor's defaults are alerts off and percentage 100.0.
     */
    public GetSensorDataRequester(Host host, Collection<Device> devices, Collection<Sensor> sensors, long start, long stop)
    {
        super(host, "/nbc/compress/sensor/sensorData");
        
        _devices = devices;
        _sensors = sensors;
        
        _start = start;
        _stop = stop;

        _includeAlerts = false;
        _percentage = 100.0;
    }
    
    public GetSensorDataRequester(Host host, Collection<Device> devices, Collection<Sensor> sensors, long start, long stop, boolean includeAlerts, double percentage)
    {
        super(host, "/nbc/compress/sensor/sensorData");
        
        _devices = devices;
        _sensors = sensors;
        
        _start = start;
        _stop = stop;
        
        _includeAlerts = includeAlerts;
        _percentage = percentage;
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
        
        // Null sensors are skipped; each other sensor adds a repeated sensor parameter.
        for (Sensor sensor : _sensors)
        {
            if (sensor != null)
            {
                myHints.addParameter("sensor", sensor.getId());
            }
        }
        
        myHints.addParameter("start", Long.toString(_start));
        myHints.addParameter("stop", Long.toString(_stop));
        myHints.addParameter("alerts", Boolean.toString(_includeAlerts));
        // Double.toString gives "100.0" for the default and "12.5" for 12.5.
        myHints.addParameter("percentage", Double.toString(_percentage));
        
        myHints.setTimeout(30 * 60 * 1000); // 30 minutes
        
        return myHints;
    }
    
    public void setIncludeAlerts(boolean includeAlerts)
    {
        _includeAlerts = includeAlerts;
    }
    
    public void setPercentage(double percentage)
    {
        _percentage = percentage;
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
     * Reads the response body directly. A ClassNotFoundException stops the read without an error,
     * which keeps whatever SensorData was already collected.
     */
    protected void handleHttpResult(HttpResult result) throws IOException
    {
        try
        {
            handleXmlResult(new ObjectInputStream(result.getInputStream()));
        }
        catch (ClassNotFoundException e) {}
    }
    
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        // obj starts non-null, so reading begins at once. It stops at a null object or once the
        // requester is closed, and objects that are not SensorData are dropped.
        Object obj = "";
        while (obj != null && !isClosed())
        {
            obj = input.readObject();
            if(obj instanceof SensorData) {
                reportData.add((SensorData)obj);
            }
        }
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List<SensorData> getSensorData()
    {
        return reportData;
        
    }
    
}
