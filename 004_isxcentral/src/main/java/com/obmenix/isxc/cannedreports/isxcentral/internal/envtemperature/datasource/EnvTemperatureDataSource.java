package com.obmenix.isxc.cannedreports.isxcentral.internal.envtemperature.datasource;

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
 * EnvTemperatureDataSource - provides a datasource for the Environment Temperature report
 * Note: This class is referenced in the RPTDESIGN file, do not change the package or name
 */
public class EnvTemperatureDataSource extends ScriptedDataSourceEventAdapter  {

	/** Reference to the device service */
	private IDeviceService deviceService;
	/** Reference to the group service */
	private IDeviceGroupService deviceGroupService;
	/** Reference to the sensor service */
	private IDeviceSensorService deviceSensorService;

	/**
	 * Key under which the filtered sensor list is stored in the report context.
	 */
	private static final String SENSORS_PARAM = "sensors";
	private static final String GROUP_PARAM = "groupparam";
	/**
	 * Sensors whose id contains this text anywhere are left out of the report. The match is
	 * case-sensitive.
	 */
	private static final String BATT_STRING = "BATT";

	@Override
	public void beforeOpen(IDataSourceInstance dataSource, IReportContext reportContext) throws ScriptException {

		// The services are looked up from the workbench each time the data source opens, so a
		// running workbench is required.
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		deviceGroupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		deviceSensorService = (IDeviceSensorService) PlatformUI.getWorkbench().getService(IDeviceSensorService.class);
		// Holds only the requested groups that still exist. It is empty if none match, and that
		// empty list is still passed on.
		List<DeviceGroup> theSelectedGroupList = getGroupIds(reportContext);

		List<Sensor> sensorList = getEnvSensors(deviceService.getDeviceListFromGroup(theSelectedGroupList));

		// Replaces any earlier value of the sensors parameter on each open.
		reportContext.setParameterValue(SENSORS_PARAM, sensorList);
	}

	/**
	 * Get the groups from the master group list whose ids match the list of group ids
	 * from the parameter
	 */
	@SuppressWarnings("unchecked")
	private List<DeviceGroup> getGroupIds(IReportContext reportContext) {
		Map<String, DeviceGroup> masterGroupList = deviceGroupService.getGroups();

		List<DeviceGroup> theGroupList = new ArrayList<DeviceGroup>();

		// get all of the list parameter passed in and find the group ids needed
		Object obj = reportContext.getParameterValue(GROUP_PARAM);
		List<String> glist = null;

		// A missing or non-list parameter gives an empty group list instead of an error.
		if (obj instanceof List<?>) {
			glist = (List<String>) obj;

			for (int index = 0; index < glist.size(); index++) {
				// Ids with no matching group are skipped silently. A duplicate id adds the same
				// group twice.
				DeviceGroup devGroup = masterGroupList.get(glist.get(index));
				if (devGroup != null) {
					theGroupList.add(devGroup);
				}
			}
		}

		return theGroupList;
	}

	/**
	 * Get all the relevant sensors for environment temperature for the device list
	 *
	 * @param deviceList- a set of devices to retrieve and add.
	 * @return a list of sensors that are filtered on the temperature of the devices
	 */
	private List<Sensor> getEnvSensors(Collection<Device> deviceList) {
		List<SensorType> types = getSensorTypeFilterList();
		List<Sensor> envSensorList = new ArrayList<Sensor>();

		Collection<Sensor> sensors = deviceSensorService.getSensors(deviceList, types);

		for (Sensor sensor : sensors) {
			// filter out any battery sensors found, these are not needed in this report
			if (!sensor.getId().contains(BATT_STRING)) {
				envSensorList.add(sensor);
			}
		}

		return envSensorList;
	}

	/**
	 * Builds a sensorType list based on given input
	 *
	 * @return The given List of SensorType's
	 */
	private List<SensorType> getSensorTypeFilterList() {
		// Only the temperature sensor type is requested. The capacity of 2 is just an initial
		// size.
		List<SensorType> types = new ArrayList<SensorType>(2);

		SensorType tempType = new SensorType(SensorTypeFilter.Filter.TEMPERATURE.getClassPath(),
				SensorTypeFilter.Filter.TEMPERATURE.getLabel(), 0);
		types.add(tempType);

		return types;
	}

}
