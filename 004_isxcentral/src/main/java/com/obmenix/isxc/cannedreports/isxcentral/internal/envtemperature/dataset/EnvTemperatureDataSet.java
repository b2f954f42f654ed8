/*
 * Supplies one report row per sensor, taken from the collection held in the report's "sensors"
 * parameter, as a BIRT scripted data set. describe declares six columns, and beforeOpen looks up
 * the services and the unit calculator and starts an iterator over that collection. Each fetch
 * call then advances the iterator by one sensor and fills a row. Number sensors get a consolidated
 * display value and short units label, while other sensors keep NaN and an empty label. A counter
 * caps the number of fetch calls, and device labels come from a lookup by each sensor's pod id.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.envtemperature.dataset;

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
 * The EnvTemperatureDataSet class presents the data needed for the environmentalTemperature XC
 * report.
 * 
 */
public class EnvTemperatureDataSet extends ScriptedDataSetEventAdapter
{

    private final static Logger LOG = Logger.getLogger(EnvTemperatureDataSet.class);

    private static final String SENSORS_PARAM = "sensors";

    private static final String DEVICE = "device"; //$NON-NLS-1$

    private static final String SENSOR = "sensor"; //$NON-NLS-1$

    private static final String LOCATION = "location"; //$NON-NLS-1$

    private static final String HOSTNAME = "hostname"; //$NON-NLS-1$

    private static final String ENV_TEMP = "temperature";

    private static final String UNITS = "units"; //$NON-NLS-1$

    /**
     * Created in beforeOpen and advanced by one sensor per fetch call, so fetch depends on
     * beforeOpen having run first.
     */
    private Iterator<Sensor> sensorIterator;

    /**
     * Unit calculator from the units service, passed to each NumberSensor when its calculated
     * value is requested.
     */
    private SensorValueCalculator sensorValueCalc;

    private Collection<Sensor> sensorList;

    // maximum number of sensors -> used for safe termination
    private static final Integer FETCH_MAX = 5000;

    // counter of fetch operation
    private Integer fetchCounter = 0;

    private IDeviceService deviceService;

    private ISensorHelperService sensorHelperService;

    /**
     * Format request shared by every fetch when a number sensor's value is consolidated for
     * display.
     */
    public final static UserSensorFormatRequest UFR_TENTHS_DEG =
        new UserNumSensorFormatRequestImpl(null, 1, 1, false, true); // empty label

    public EnvTemperatureDataSet()
    {
    }

    /**
     * The column names declared here must match the keys that fetch writes; temperature is the
     * only numeric column and holds a Double.
     */
    @Override
    public boolean describe(IDataSetInstance dataSet, IScriptedDataSetMetaData metaData)
    {

        metaData.addColumn(DEVICE, String.class);
        metaData.addColumn(SENSOR, String.class);
        metaData.addColumn(LOCATION, String.class);
        metaData.addColumn(HOSTNAME, String.class);
        metaData.addColumn(ENV_TEMP, Double.class);
        metaData.addColumn(UNITS, String.class);
        return true;
    }

    @Override
    public void beforeOpen(IDataSetInstance dataSet, IReportContext reportContext)
    {
        // Resetting the counter gives a reopened data set its full fetch allowance again instead
        // of carrying over the previous count.
        fetchCounter = 0;
        deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
        sensorHelperService =
            (ISensorHelperService) PlatformUI.getWorkbench().getService(ISensorHelperService.class);
        sensorValueCalc =
            ((IUnitsService) PlatformUI.getWorkbench().getService(IUnitsService.class))
                .getSensorValueCalculator();

        // get the sensors selected
        sensorList = (Collection<Sensor>) reportContext.getParameterValue(SENSORS_PARAM);

        // The parameter must already hold a collection of sensors, and rows follow that
        // collection's iteration order.
        sensorIterator = sensorList.iterator();
    }

    @Override
    public boolean fetch(IDataSetInstance dataSet, IUpdatableDataSetRow row)
    {
        // Stays false until every column has been set, so fetch reports no row when the iterator
        // is exhausted or setting a column throws.
        boolean isSuccess = false;
        // Stays NaN for a sensor with no computed reading, such as one that is not a NumberSensor
        // or whose calculated value is null.
        double temp = Double.NaN;

        // The counter is compared before it is incremented, so calls made at counts 0 through 5000
        // pass. At most 5001 rows are produced, and call 5002 logs the limit message and returns
        // false.
        try
        {

            // make sure that the fetching operation cannot loop for a really long time
            if (fetchCounter++ <= FETCH_MAX)
            {
                if (sensorIterator.hasNext())
                {
                    Sensor sens = sensorIterator.next();
                    // Stays empty unless a calculated value supplies a units label.
                    String unitsLbl = ""; //$NON-NLS-1$

                    if (sens != null)
                    {
                        if (sens instanceof NumberSensor)
                        {
                            // Consolidate the result and determine magnitudes and labels for
                            // display
                            CalculatedNumSensorValue csv =
                                ((NumberSensor) sens).getCalculatedValue(sensorValueCalc, null,
                                    true, UFR_TENTHS_DEG);

                            if (csv != null)
                            {
                                unitsLbl = csv.getDisplayUnitsShortLabel();
                                temp = csv.getDisplayNumValue();

                                if (!csv.isDisplayValueOk() || Double.isNaN(temp))
                                {
                                    // The value -666 replaces a display value that the calculator
                                    // marks as not ok or that is NaN.
                                    temp = -666;
                                }
                            }
                        }

                    }

                    // A sensor without a calculated value still produces a row, with NaN in the
                    // temperature column and empty units.
                    row.setColumnValue(DEVICE, getParentDeviceLabel(sens));
                    row.setColumnValue(SENSOR, sensorHelperService.getSensorName(sens));
                    row.setColumnValue(LOCATION, sensorHelperService.getSensorLocation(sens));
                    row.setColumnValue(HOSTNAME, sensorHelperService.getSensorHostname(sens));
                    row.setColumnValue(ENV_TEMP, temp);

                    row.setColumnValue(UNITS, unitsLbl);
                    isSuccess = true;
                }

                return isSuccess;
            }
            else
            {
                LOG.error(Messages.maxFetchLimitReached);
                return false;
            }

        }
        catch (ScriptException e)
        {
            // Reached when setting a column value fails; isSuccess is still false at that point,
            // so this call produces no row.
            LOG.error(e.getStackTrace());
        }
        return isSuccess;
    }

    /**
     * Looks up the sensor's device by its pod id and returns that device's label, or the
     * unknown-value message when no device matches.
     */
    private String getParentDeviceLabel(Sensor sensor)
    {
        String parentLabel = Messages.unknownValue;
        String podId = sensor.getPodId();

        Device device = deviceService.getDevice(podId);
        if (device != null)
        {
            parentLabel = device.getLabel();
        }

        return parentLabel;
    }

}
