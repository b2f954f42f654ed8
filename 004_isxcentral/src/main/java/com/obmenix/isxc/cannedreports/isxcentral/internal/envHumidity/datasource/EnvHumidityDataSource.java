package com.obmenix.isxc.cannedreports.isxcentral.internal.envHumidity.datasource;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSourceEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataSourceInstance;
import org.eclipse.ui.PlatformUI;

/**
 * This class retrieves all the sensors of the selected groups which have humidity sensor type. It
 * ignores any sensors whose id contains "BATT". The list of these sensors is passed on as one of
 * the report's parameters.
 * 
 */
public class EnvHumidityDataSource extends ScriptedDataSourceEventAdapter
{

    private IDeviceService deviceService;

    private IDeviceGroupService deviceGroupService;

    private IDeviceSensorService deviceSensorService;

    // the name of the parameter for the sensor set
    private static final String SENSORS_PARAM = "sensors";

    // the name of the parameter for the group
    private static final String GROUP_PARAM = "groupparam";

    // string used for ignoring battery humidity sensors
    private static final String BATT_STRING = "BATT";

    /**
     * Runs before the data source opens. The services must be looked up first, because getGroupIds
     * and getEnvSensors both use them.
     */
    @Override
    public void beforeOpen(IDataSourceInstance dataSource, IReportContext reportContext) throws ScriptException
    {
        // initialize services
        deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
        deviceGroupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
        deviceSensorService = (IDeviceSensorService) PlatformUI.getWorkbench().getService(IDeviceSensorService.class);

        List<DeviceGroup> theSelectedGroupList = getGroupIds(reportContext);
        List<Sensor> sensorList = getEnvSensors(deviceService.getDeviceListFromGroup(theSelectedGroupList));

        // The value stored is a List of Sensor objects, not ids. Any data set reading the
        // "sensors" parameter must cast it to a sensor collection.
        reportContext.setParameterValue(SENSORS_PARAM, sensorList);
    }

    /**
     * Gets a list of all the device groups selected from the parameter panel.
     * 
     * @param reportContext
     * @return the selected device groups
     */
    private List<DeviceGroup> getGroupIds(IReportContext reportContext)
    {
        Map<String, DeviceGroup> gmasterlist = deviceGroupService.getGroups();
        List<DeviceGroup> theGroupList = new ArrayList<DeviceGroup>();

        Object obj = reportContext.getParameterValue(GROUP_PARAM);
        List<String> glist = null;

        // A null or non-List parameter value gives an empty list, and so an empty sensor
        // parameter.
        if (obj instanceof List<?>)
        {
            glist = (List<String>) obj;
            int index = 0;
            while (index < glist.size())
            {
                DeviceGroup devGroup = gmasterlist.get(glist.get(index));
                if (devGroup != null)
                    theGroupList.add(devGroup);

                index++;
            }
        }

        return theGroupList;
    }

    /**
     * Retrieves all the humidity sensors for the devices
     * 
     * @param deviceList
     * @return the humidity sensors, without the battery ones
     */
    private List<Sensor> getEnvSensors(Collection<Device> deviceList)
    {
        List<SensorType> types = getSensorTypeFilterList();

        List<Sensor> envSensorList = new ArrayList<Sensor>();

        // get the humidity sensors for all the devices passed
        Collection<Sensor> sensors = deviceSensorService.getSensors(deviceList, types);

        for (Sensor sensor : sensors)
        {
            // The match is case-sensitive: an id containing "batt" in lower case is kept.
            if (!sensor.getId().contains(BATT_STRING))
                envSensorList.add(sensor);
        }

        return envSensorList;
    }

    /**
     * Creates a filtered list of SensorTypes as we are only interested in humidity sensor types
     * 
     * @return the sensor types to filter on
     */
    private List<SensorType> getSensorTypeFilterList()
    {
        // Only the humidity type is added, so getSensors returns no other sensor kind.
        List<SensorType> types = new ArrayList<SensorType>(2);
        // now add humidity sensor
        SensorType humidityType = new SensorType(SensorTypeFilter.Filter.HUMIDITY.getClassPath(),
            SensorTypeFilter.Filter.HUMIDITY.getLabel(), 0);
        types.add(humidityType);

        return types;
    }

}
