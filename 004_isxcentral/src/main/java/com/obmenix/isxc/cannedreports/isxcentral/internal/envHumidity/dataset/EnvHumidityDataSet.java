/*
 * Feeds a BIRT scripted data set with one row per sensor, taken from the "sensors" report
 * parameter. The engine calls describe to declare six columns. It then calls beforeOpen, which
 * looks up workbench services, resets the row counter and starts iterating the sensors. After that
 * it calls fetch until fetch returns false. Each fetch reads the sensor's calculated display value
 * and the owning device's label, writes them into the row, and sets humidity to -1 whenever no
 * usable percentage is available.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.envHumidity.dataset;

import com.obmenix.isxc.cannedreports.isxcentral.internal.Messages;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.CalculatedNumSensorValue;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.UserNumSensorFormatRequestImpl;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IScriptedDataSetMetaData;
import org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSetEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance;
import org.eclipse.ui.PlatformUI;

/**
 * Provides rows of environment humidity data.
 *
 * <pre>
 * &quot;device&quot; : device containing the environment humidity sensor
 * &quot;sensor&quot; : environment humidity sensor name
 * &quot;location&quot; : location of the environment humidity sensor
 * &quot;hostname&quot; : hostname of the environment humidity sensor
 * &quot;humidity&quot; : value of the environment humidity sensor (-1.0 for non-polled/communication failure)
 * &quot;units&quot; : units of measure for the environment humidity sensor
 * </pre>
 *
 */
public class EnvHumidityDataSet extends ScriptedDataSetEventAdapter
{
    private static final Logger LOG = Logger.getLogger( EnvHumidityDataSet.class );

    private static final String SENSORS_PARAM = "sensors";

    private static final String DEVICE = "device";
    private static final String SENSOR = "sensor";
    private static final String LOCATION = "location";
    private static final String HOSTNAME = "hostname";
    private static final String UNITS = "units";
    private static final String ENV_HUMIDITY = "humidity";
    
    private Iterator<Sensor> sensorIterator;
    
    private SensorValueCalculator sensorValueCalc;
    
    private Collection<Sensor> sensorList;

    private static final Integer FETCH_MAX = Integer.valueOf(5000);
    private Integer fetchCounter = Integer.valueOf(0);

    private IDeviceService deviceService;
    private ISensorHelperService sensorHelperService;

	/**
	 * This format request is passed to every humidity calculation in fetch; because it is public
	 * and static, all instances share it.
	 */
	public static final UserSensorFormatRequest UFR_TENTHS_PCT = new UserNumSensorFormatRequestImpl(null, 1, 1, false, true);
    
    @Override
    public boolean describe( IDataSetInstance dataSet, IScriptedDataSetMetaData metaData )
    {
        // These column names and types must match the setColumnValue calls in fetch: humidity is a
        // Double, and every other column is a String.
        metaData.addColumn( DEVICE, String.class );
        metaData.addColumn( SENSOR, String.class );
        metaData.addColumn( LOCATION, String.class );
        metaData.addColumn( HOSTNAME, String.class );
        metaData.addColumn( UNITS, String.class );
        metaData.addColumn( ENV_HUMIDITY, Double.class );
        return true;
    }

    @Override
    public void beforeOpen( IDataSetInstance dataSet, IReportContext reportContext ) {
        fetchCounter = Integer.valueOf(0);
        
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		sensorHelperService = (ISensorHelperService) PlatformUI.getWorkbench().getService(ISensorHelperService.class);
		IUnitsService unitsService = (IUnitsService) PlatformUI.getWorkbench().getService(IUnitsService.class);
		// The calculator is looked up once per open and reused for every sensor in fetch.
		sensorValueCalc = unitsService.getSensorValueCalculator();

		//retrieve all the sensors available 
		sensorList = (Collection<Sensor>)reportContext.getParameterValue(SENSORS_PARAM);
		// The sensors parameter must hold a Collection of Sensor; if it is absent, iterator()
		// throws NullPointerException and the data set cannot open.
		sensorIterator = sensorList.iterator();        
    }

    
    @Override
    public boolean fetch(IDataSetInstance dataSet, IUpdatableDataSetRow row) {
    	boolean isSuccess = false;

    	double humidity = -1.0;

    	try {
    		// The local copy keeps the value from before the increment, so calls with counts 0
    		// through 5000 may produce rows, and the 5002nd call returns false. This caps a data
    		// set at 5001 rows even when sensors remain.
    		Integer fetchCounter = this.fetchCounter;
    		this.fetchCounter++;

    		//get out of be endless loop -- possibly infinite loop.
    		if(fetchCounter > FETCH_MAX){
    			LOG.error(Messages.maxFetchLimitReached);
    			return false;
    		}

    		// When the iterator is exhausted, isSuccess stays false, which tells the engine there
    		// are no more rows.
    		if (sensorIterator.hasNext() ) {
    			Sensor sens = sensorIterator.next();

    			String unitsLbl = "";
    			// A null sensor, or one that is not a NumberSensor, still yields a row, with empty
    			// units and humidity -1.
    			if (sens != null) {
    				if (sens instanceof NumberSensor) {
    					NumberSensor numSens = (NumberSensor) sens;
    					CalculatedNumSensorValue csv = numSens.getCalculatedValue(sensorValueCalc, null, true, UFR_TENTHS_PCT);

    					if (csv != null) {
    						unitsLbl = csv.getDisplayUnitsShortLabel();
    						humidity = csv.getDisplayNumValue();
    						// Readings that the calculator marks as not displayable, that are NaN,
    						// or that are above 100 are all reported as -1, the same value used
    						// for unpolled sensors.
    						if (!csv.isDisplayValueOk()
    								|| Double.isNaN(humidity)) {
    							humidity = -1;
    						} 
    						else if( humidity > 100 ) {
    							humidity = -1;
    						}
    					}
    				}
    			}

    			row.setColumnValue( DEVICE, getParentDeviceLabel(sens) );
    			row.setColumnValue( SENSOR, sensorHelperService.getSensorName(sens) );
    			row.setColumnValue( LOCATION, sensorHelperService.getSensorLocation(sens) );
    			row.setColumnValue( HOSTNAME, sensorHelperService.getSensorHostname(sens) );
    			row.setColumnValue( UNITS, unitsLbl );
    			row.setColumnValue( ENV_HUMIDITY, humidity );

    			isSuccess = true;
    		}

        } catch( ScriptException e ) {
            // When setting a column throws ScriptException, the error is logged and the call
            // returns false, so the data set ends at that sensor.
            LOG.error( e.getStackTrace() );
        }

        return isSuccess;
    }
     
    /**
     * Retrieves the parent device label for the sensor passed in. Returns a constant indicating
     * 'unknown' if it cannot be found.
     * Possible causes of problems:
     *  -problem with the API/data
     *  -orphaned sensors
     * @param sensor
     * @return String indicating parent device label, or a placeholder indicating 'unknown'.
     */
    private String getParentDeviceLabel(final Sensor sensor){
    
        // The label starts as the unknown placeholder and is replaced only when the sensor's pod
        // ID resolves to a device, so null sensors and orphaned sensors both get the placeholder.
        String parentLabel = Messages.unknownValue;      
        if (sensor == null) {
            return parentLabel;
        }
        final String podId = sensor.getPodId();
        final Device device = deviceService.getDevice(podId);

        if(device != null){
        	parentLabel = device.getLabel(); 
        }
      
        return parentLabel;
    }

}
