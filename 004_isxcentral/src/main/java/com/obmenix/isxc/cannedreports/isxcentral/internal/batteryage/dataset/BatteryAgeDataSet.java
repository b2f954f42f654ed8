package com.obmenix.isxc.cannedreports.isxcentral.internal.batteryage.dataset;

import com.obmenix.isxc.cannedreports.isxcentral.internal.Messages;
import com.obmenix.isxc.cannedreports.isxcentral.internal.batteryage.DeviceBatteryData;
import com.obmenix.isxc.cannedreports.isxcentral.internal.batteryage.datasource.BatteryAgeDataSource;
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

import java.lang.reflect.InvocationTargetException;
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
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;

/**
 * Battery Age data 
 * 
 *  NOTE: battery age and replacement status are read from sensors rather than device attributes.
 *
 */
public class BatteryAgeDataSet extends ScriptedDataSetEventAdapter 
{
	/**
	 * Column names declared in describe and filled in fetch. Renaming one changes the columns of
	 * the data set.
	 */
	private static final String TYPE = "type";
	private static final String IP_ADDRESS = "ip_address";
	private static final String HOSTNAME = "hostname";
	private static final String MODEL = "model";
	private static final String BATT_AGE = "batt_age";
	private static final String BATT_REPLACE = "batt_replacement_status";
	/** the report context parameter reference. */
	private static final String REPORT_CONTEXT = "BatteryAgeDataSource";
	/** start of the id for the batteries */
	private static final String AGE_ID_STR = "BATT_AGE";
	/** battery replaced sensor id string */
	private static final String BATT_REPL_STR = "BATTREPLACE";
	/** default units name for battery age */
	private static final String DDFUNITSID_YEARS = "years";
	/** fetch limit max: prevent runaway */
	private static final Integer FETCH_MAX = 5000;
	/** number of times fetch is called */
	private Integer fetchCounter = 0;
    /** the Device - battery attributes map */
    private  Map<Device,DeviceBatteryData> sensorMap;
    /** interface to Units Converter. */
    private IUnitsService unitsService; 
    /** interface to Sensor value calculator */
	private SensorValueCalculator sensorValueCalc;
	
	/** iterator over the devices of the sensor map */
	private Iterator<Device> deviceIterator;

    /** logger */
    private static final Logger LOG = Logger.getLogger(BatteryAgeDataSet.class);
	
	/**
	 * Format request for battery age in years, one decimal place.
	 */
	public static final UserSensorFormatRequest UFR_TENTHS_YRS = new UserNumSensorFormatRequestImpl(DDFUNITSID_YEARS, 1, 1, false, true);
	
	/*
	 * Declare the output column structure of the report: type, ip address, hostname,  model,  battery age and battery replacement status
	 * (non-Javadoc)
	 * @see org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSetEventAdapter#describe(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance, org.eclipse.birt.report.engine.api.script.IScriptedDataSetMetaData)
	 */
	@Override
	public boolean describe(IDataSetInstance dataSet, IScriptedDataSetMetaData metaData)
	{
		// Column order and types define the row. BATT_AGE is a Double so that -1 can mark an
		// unknown age.
		metaData.addColumn(TYPE, String.class);
		metaData.addColumn(IP_ADDRESS, String.class);
		metaData.addColumn(HOSTNAME, String.class);
		metaData.addColumn(MODEL, String.class);
		metaData.addColumn(BATT_AGE, Double.class);
		metaData.addColumn(BATT_REPLACE, String.class);
		return true;
	}
	
	/**
	 * Runs before each open; the counter, services, map and iterator from a previous run are all
	 * replaced here.
	 */
	@Override
	public void beforeOpen(IDataSetInstance dataSet, IReportContext reportContext) 
	{
		//reset the counter (allow multi-run within a session)
		fetchCounter = 0;
		
        // get the data source holding the UPS devices
        BatteryAgeDataSource dataSource = (BatteryAgeDataSource) reportContext.getParameterValue(REPORT_CONTEXT);
        // get unit service for Units Converter.
        unitsService = (IUnitsService) PlatformUI.getWorkbench().getService(IUnitsService.class);
        // get value calculator
    	sensorValueCalc = unitsService.getSensorValueCalculator();
    	
    	// Reads every UPS device up front. The data source must be in the report context under
    	// "BatteryAgeDataSource".
    	sensorMap = buildBatterySensorMap(dataSource.getUPSDataIterator());
    	
    	// The map is a HashMap, so rows come out in no defined device order.
    	deviceIterator = sensorMap.keySet().iterator();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * Fetch Device Battery UPS data - get items of interest from the sensor map for display.
	 * @see org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSetEventAdapter#fetch(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance, org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow)
	 */
	@Override
	public boolean fetch(IDataSetInstance dataSet, IUpdatableDataSetRow row)
	{
		//get device references more generic than discovered host device
		IDeviceHelperService service = (IDeviceHelperService) PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
		// Returning false ends the data set. That happens when the devices run out, when the limit
		// is passed, or on a ScriptException.
		boolean isSuccess = false;
		try
		{
			// The value before the increment is tested, so calls 1 to 5001 pass (counter 0 to
			// 5000). At most 5001 rows are produced.
			Integer fetchCounter = this.fetchCounter;
			this.fetchCounter++;
			if (fetchCounter <= FETCH_MAX)
			{
				// Short-circuits before touching the iterator when the map is null or empty.
				if(sensorMap != null && (!sensorMap.isEmpty()) && deviceIterator.hasNext())
				{
					Device dev = deviceIterator.next();
					// The cast requires the matched age sensor to be a NumberSensor.
					NumberSensor battAgeSensor = (NumberSensor) sensorMap.get(dev).getBatteryAgeSensor();
					// -1 is kept when there is no sensor, no usable display value, or a NaN
					// result.
					double age = -1;
					String replaced = Messages.unknownValue;
					if  (battAgeSensor != null)
					{
						// The value is computed in years with one decimal, per UFR_TENTHS_YRS.
						CalculatedNumSensorValue csv = battAgeSensor.getCalculatedValue(sensorValueCalc, null, true, UFR_TENTHS_YRS);
						if ((csv != null) && csv.isDisplayValueOk())
						{
							age = csv.getDisplayNumValue();
							if (Double.isNaN(age))
							{
								age = -1;
							}
						}
					}
					// The cast requires a StateSensor. Without this sensor the status stays
					// Messages.unknownValue.
					StateSensor battReplacedSensor = (StateSensor) sensorMap.get(dev).getBatteryReplacedSensor();
					if (battReplacedSensor != null) 
					{
						UserSensorFormatRequest ufr = unitsService.getUserSensorFormatRequest(battReplacedSensor);
						SensorCalculationContext cc = unitsService.getSensorCalculationContext(battReplacedSensor);
			       		// Formatted with the format request and calculation context the units
			       		// service gives for this sensor.
			       		replaced = battReplacedSensor.getDisplayValue(sensorValueCalc, null, cc, ufr);
					}					
					row.setColumnValue(TYPE, service.getType(dev));
					row.setColumnValue(IP_ADDRESS, service.getIpAddress(dev));
					row.setColumnValue(HOSTNAME, service.getHostname(dev));
					row.setColumnValue(MODEL, dev.getModel());
					row.setColumnValue(BATT_AGE, age);
					row.setColumnValue(BATT_REPLACE, replaced);
					// Set only after all six columns have been written.
					isSuccess = true;
				}
			}
			else
			{
				// Logged on every call past the limit; each such call returns false.
				LOG.error(Messages.maxFetchLimitReached);
			}
		}
		catch (ScriptException e)
		{
			LOG.error(e.getStackTrace());
		}
		return isSuccess;
	}	
	
    /**
     * Reads the device list and obtain the battery age sensor data and map this to each device
     *
     * @return Map of devices and their respective battery age sensor data
     */
    private Map<Device, DeviceBatteryData> buildBatterySensorMap(Iterator<Device> deviceList)
    {
        // Map to store all battery data related to each device
        Map<Device, DeviceBatteryData> devSensorMap = new HashMap<Device, DeviceBatteryData>();

        // Consumes the supplied iterator; it cannot be walked again.
        while(deviceList.hasNext())
        {
 
            Device dev = deviceList.next();
            DeviceBatteryData batteryData = new DeviceBatteryData(dev);
            // Each lookup fetches the device's sensors anew, so every device is queried twice.
            batteryData.setBatteryAgeSensor(getSensor(dev, AGE_ID_STR));
            batteryData.setBatteryReplacedSensor(getSensor(dev, BATT_REPL_STR));
            //create as map of device and the battery sensor list data
            devSensorMap.put(dev, batteryData);
        }

        return devSensorMap;
    }
    
    /**
     * Return the associated sensor, as selected from the device provided and
     * sensor string (can be partial id) provided.
     *
     * @param device reference to the device
     * @param sensorSubStr the string of the sensor to return
     * @return the associated battery sensor
     */
    private Sensor getSensor(Device device, String sensorSubStr)
    {
		// get the sensor service (deviceSensorService includes all available sensors)
		IDeviceSensorService sensorService = (IDeviceSensorService) PlatformUI.getWorkbench().getService(IDeviceSensorService.class);
		Collection<Sensor> sensors = sensorService.getSensors(device);
		for(Sensor sen : sensors) 
		{
			// Substring match: the first sensor whose id contains the text wins, in the order the
			// service returns them. Null is returned if none match.
			if(sen.getId().contains(sensorSubStr))
			{
				return sen;
			}
		}
		return null;
    }

    /**
     * Retrieve sensor data for the given device list.
     * @param deviceList     List of devices whose sensor data need to be obtained
     *
     * @return Map of SensorIDs and their corresponding sensor data
     */
    @SuppressWarnings({ "restriction" })
    protected Map<String, Sensor> getBatterySensorList(final Map<String, Device> deviceList)
                                                       throws ExecutionException {

        // get the sensor service
        final IDeviceSensorService sensorService = (IDeviceSensorService) PlatformUI.getWorkbench()
                .getService(IDeviceSensorService.class);
        // map of sensor id to sensor
        final Map<String, Sensor> sensorList = new HashMap<String, Sensor>();

        // Forked and not cancelable; the call blocks until run finishes filling sensorList.
        try {
            // submit a runnable as a progress operation that will retrieve the sensor data
            PlatformUI.getWorkbench().getProgressService().run(true, false, new IRunnableWithProgress() {
                // retrieve sensors and populate the map with results
                public void run(IProgressMonitor monitor) throws InvocationTargetException,
                                                                 InterruptedException {
                    // set the progress monitor to not known
                    monitor.beginTask(Messages.retrievingSensorDataMessage, -1);
                    // obtain all of the sensors
                    Collection<Sensor> sensors = sensorService.getSensors(deviceList.values());
                    // store the sensors by id
                    if(sensors != null) {
                        for(Sensor sens : sensors) {

                            // A later sensor with the same id replaces an earlier one.
                            sensorList.put(sens.getId(), sens);
                        }
                    }
                    // indicate we are done
                    monitor.done();
                }
            });
            return sensorList;

        }
        catch(InvocationTargetException e) {
            // Failures inside the runnable arrive wrapped; both kinds are rethrown with the same
            // message.
            throw new ExecutionException(Messages.sensorRetrieveFail, e);
        }
        catch(InterruptedException e) {
           throw new ExecutionException(Messages.sensorRetrieveFail, e);
        }
    }	
	
}
