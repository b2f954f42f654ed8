/*
 * Gives the label for each row of a viewer that can hold sensor-type filters, sensor types,
 * sensors and devices. Sensors are named through the sensor helper service. A device is named by
 * the sensor chosen for it in the caller's chosenSensors map. That name is wrapped in the default
 * template when the sensor matches the map's sensor type and is the sensor the map already uses
 * for its pod, or the map has none set for that pod.
 */
package com.obmenix.isxc.maps.ui.internal.labelproviders;

import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorType;

import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.osgi.util.NLS;

/**
 * This label provider retrieves the string associated with the current Sensor name for a given sensor, or the
 * name of the sensor chosen for a given device.
 */
public class SensorNameLabelProvider extends ColumnLabelProvider
{

    /**
     * The map is kept by reference, so a choice the caller makes after construction shows up on
     * the next getText call.
     */
    private final Map<Device, Sensor> chosenSensors;
    private final ICustomMapObservable customMap;
    private final ISensorHelperService sensorHelperService;

    /**
     * Constructor.
     */
    public SensorNameLabelProvider(ISensorHelperService sensorHelperService, Map<Device, Sensor> chosenSensors,
        ICustomMapObservable customMap)
    {
        super();
        this.sensorHelperService = sensorHelperService;
        this.chosenSensors = chosenSensors;
        this.customMap = customMap;
    }

    @Override
    public String getText(Object element)
    {
        if (element instanceof SensorTypeFilter.IFilter)
        {
            SensorTypeFilter.IFilter filter = (SensorTypeFilter.IFilter)element;
            return filter.getLabel();
            // to allow grouping by sensor type.
        }
        else if (element instanceof SensorType)
        {
            SensorType sensorType = (SensorType)element;
            return sensorType.getLabel();
        }
        else if (element instanceof Sensor)
        {
            return sensorHelperService.getSensorName(element);
        }
        else if (element instanceof Device)
        {
            // else figure the sensor name and return that
            Sensor sensor = chosenSensors.get(element);
            // A device with no entry in chosenSensors shows the use-default-sensor label in place
            // of a sensor name.
            if (sensor != null)
            {
                // ensure the Default Label gets picked up
                if ((customMap.getSensorType() != null) && customMap.getSensorType().isType(sensor))
                {
                    // For example, if the map records no sensor for this sensor's pod, or records
                    // this very sensor's id, the name goes into the default template; if it
                    // records a different sensor, the plain name is returned.
                    if ((customMap.getMap().getSensorId(sensor.getPodId()) == null)
                        || customMap.getMap().getSensorId(sensor.getPodId()).equals(sensor.getId()))
                    {
                        return NLS
                            .bind(Messages.defaultSensorTemplate, new Object[] { sensorHelperService
                                .getSensorName(sensor) });
                    }
                }
                return sensorHelperService.getSensorName(sensor);
            }
            else
            {
                return Messages.useDefaultSensorLabel;
            }
        }
        else
        {
            // Any other element falls back to the base provider's text.
            return super.getText(element);
        }
    }


}
