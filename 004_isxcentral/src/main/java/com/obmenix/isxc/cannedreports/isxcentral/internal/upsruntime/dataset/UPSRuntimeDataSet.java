/*
 * Supplies BIRT rows of UPS runtime and battery-replacement status, one row per device. beforeOpen
 * reads the device collection from the "devices" report parameter, finds each device's two sensors
 * once and stores them in sensorMap. Each fetch call then takes the next key from that map and
 * fills a row from live sensor values and device details. describe fixes the six column names and
 * types that fetch writes to, so the two must change together. beforeOpen must run before fetch,
 * because fetch uses the map, iterator and calculator that it sets.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.upsruntime.dataset;

import com.obmenix.isxc.cannedreports.isxcentral.internal.Messages;
import com.obmenix.isxc.cannedreports.isxcentral.internal.upsruntime.UPSRuntimeReportData;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.CalculatedNumSensorValue;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorCalculationContext;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.StateSensor;
import com.obmenix.varlib.model.sensors.UserNumSensorFormatRequestImpl;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IScriptedDataSetMetaData;
import org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSetEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance;
import org.eclipse.ui.PlatformUI;

public class UPSRuntimeDataSet extends ScriptedDataSetEventAdapter {

	private static final Logger LOG = Logger.getLogger(UPSRuntimeDataSet.class);
	private static final String DEVICES_PARAM = "devices";

	private static final String TYPE = "type";
	private static final String IP_ADDRESS = "ip_address";
	private static final String HOSTNAME = "hostname";
	private static final String MODEL = "model";
	private static final String UPS_RUNTIME = "ups_runtime";
	private static final String BATT_REPLACE = "batt_replacement_status";
	private static final String RUNTIME_ID_STR = "TIME_REMAINING_ON_BATT";
	private static final String BATT_REPL_STR = "BATTREPLACE";
	private static final String DDFUNITSID_MINUTES = "min";
	/**
	 * Walks sensorMap's keys, so rows come out in HashMap order rather than the order given in the
	 * parameter.
	 */
	private Iterator<Device> deviceIterator;
	private Map<Device, UPSRuntimeReportData> sensorMap;
	private IUnitsService unitsService;
	private SensorValueCalculator sensorValueCalc;

	///// for limiting fetch()
	private static final Integer FETCH_MAX = 5000;
	/**
	 * Counts fetch calls since beforeOpen. The post-increment test lets a call proceed while the
	 * old count is at most FETCH_MAX. So 5001 calls can return rows, and the 5002nd logs the limit
	 * and returns false.
	 */
	private Integer fetchCounter = 0;
	/**
	 * Format request passed when calculating the runtime value, with the units id held in
	 * DDFUNITSID_MINUTES. Every instance shares this one static object.
	 */
	public static final UserSensorFormatRequest UFR_TENTHS_MINS = new UserNumSensorFormatRequestImpl(DDFUNITSID_MINUTES, 1, 1, false, true);

	@Override
	public boolean describe(IDataSetInstance dataSet, IScriptedDataSetMetaData metaData) {
		metaData.addColumn(TYPE, String.class);
		metaData.addColumn(IP_ADDRESS, String.class);
		metaData.addColumn(HOSTNAME, String.class);
		metaData.addColumn(MODEL, String.class);
		metaData.addColumn(UPS_RUNTIME, Double.class);
		metaData.addColumn(BATT_REPLACE, String.class);
		return true;
	}

	@Override
	public void beforeOpen(IDataSetInstance dataSet, IReportContext reportContext) {
		// Reset here so that a reopened data set gets a fresh fetch limit.
		fetchCounter = 0;

		@SuppressWarnings("unchecked")
		Collection<Device> deviceList = (Collection<Device>) reportContext.getParameterValue(DEVICES_PARAM);
		unitsService = (IUnitsService) PlatformUI.getWorkbench().getService(IUnitsService.class);
		sensorValueCalc = unitsService.getSensorValueCalculator();

		// Sensors are looked up once here, not once per row. The same device listed twice becomes
		// a single map key, and so a single row.
		sensorMap = buildUPSSensorMap(deviceList);
		deviceIterator = sensorMap.keySet().iterator(); // if devices empty, hasNext() is false immediately.
	}


	@Override
	public boolean fetch(IDataSetInstance dataSet, IUpdatableDataSetRow row) {

		IDeviceHelperService service = (IDeviceHelperService) PlatformUI.getWorkbench().getService(IDeviceHelperService.class);

		boolean isSuccess = false;
		try {

			if (fetchCounter++ <= FETCH_MAX)
			{
				// An empty map makes the first call return false, so the data set has no rows.
				if ((sensorMap!=null) && !sensorMap.isEmpty()) {
					if (deviceIterator.hasNext()) {

						Device dev = deviceIterator.next();
						NumberSensor upsRuntimeSensor = (NumberSensor) sensorMap.get(dev).getUpsRuntimeSensor();

						// -1 marks a runtime that cannot be shown: there is no sensor, the value
						// is not fit for display, or it is NaN.
						double runtime = -1;
						String replaced = Messages.unknownValue; 

						if (upsRuntimeSensor!=null)
						{ 
							CalculatedNumSensorValue csv = upsRuntimeSensor.getCalculatedValue(sensorValueCalc , null, true, UFR_TENTHS_MINS);
							if (csv!=null && csv.isDisplayValueOk()) {
								runtime = csv.getDisplayNumValue();
								if(Double.isNaN(runtime))
									runtime = -1;
							}
						}

						StateSensor battReplacedSensor = (StateSensor) sensorMap.get(dev).getBatteryReplacementSensor();

						if (battReplacedSensor!=null) {
							// The battery text uses the units service's own format request and
							// calculation context for that sensor. The runtime value instead uses
							// UFR_TENTHS_MINS and a null context.
							UserSensorFormatRequest ufr = unitsService.getUserSensorFormatRequest(battReplacedSensor);
							SensorCalculationContext cc = unitsService.getSensorCalculationContext(battReplacedSensor);
							replaced = (battReplacedSensor.getDisplayValue(sensorValueCalc, null, cc, ufr));
						}

						row.setColumnValue(TYPE, service.getType(dev));
						row.setColumnValue(IP_ADDRESS, service.getIpAddress(dev));
						row.setColumnValue(HOSTNAME, service.getHostname(dev));
						row.setColumnValue(MODEL, dev.getModel());
						row.setColumnValue(UPS_RUNTIME, runtime);
						row.setColumnValue(BATT_REPLACE, replaced);

						// Returning true tells BIRT that a row was filled and to call fetch again.
						// False ends the data set.
						isSuccess = true;
					}
				}
			}
			else
			{
				LOG.error(Messages.maxFetchLimitReached);
				isSuccess = false;
			}
		} catch (ScriptException e) 
		{
			LOG.error(e.getMessage(), e);
		}
		return isSuccess;
	}


	private Map<Device,UPSRuntimeReportData> buildUPSSensorMap(Collection<Device> deviceList) {

		// Every device gets a holder, even if neither sensor is found. Such a device still
		// produces a row, with -1 and the unknown value.
		Map<Device,UPSRuntimeReportData> devSensorMap = new HashMap<Device, UPSRuntimeReportData>();
		UPSRuntimeReportData upsData;

		for (Device device: deviceList) {

			upsData = new UPSRuntimeReportData();

			upsData.setUpsRuntimeSensor(getSensor(device,RUNTIME_ID_STR));
			upsData.setBatteryReplacementSensor(getSensor(device,BATT_REPL_STR));

			devSensorMap.put(device, upsData);

		}

		return devSensorMap;
	}

	private Sensor getSensor(Device device, String sensorSubStr) {

		IDeviceSensorService sensorService = (IDeviceSensorService) PlatformUI.getWorkbench().getService(IDeviceSensorService.class);
		Collection<Sensor> sensors = sensorService.getSensors(device);

		Sensor foundSensor = null;
		// Takes the first sensor whose id contains the substring, so the result depends on the
		// order the service returns sensors in. It returns null when none match.
		for (Sensor sen: sensors) {

			if (sen.getId().contains(sensorSubStr)) {
				foundSensor = sen;
				break;
			}
		}
		return foundSensor;

	}
}
