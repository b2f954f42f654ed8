/*
 * Undoable change of the map-wide sensor label switch and displayed sensor type. The constructor
 * records both settings and a copy of the map's sensor assignments; redo applies the new switch
 * and type, while undo restores the old switch and type and, for any selected devices, the sensor
 * each device had at construction.
 */
package com.obmenix.isxc.maps.model.internal.commands;

import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.commands.Command;

/**
 * command to change default sensor settings, which is which sensor applies by default when it is targeting a map with multiple sensor types configured
 */
public class ChangeDefaultMapSensorSettingsCommand extends Command {
    private final ICustomMapObservable customMap;
    private final boolean oldIsSensorLabelsEnabled;
    private boolean newShowSensorsEnabled;
    private final SensorType oldSensorType;
    /**
     * Entries are copied into this command's own map, so later changes to the map's table do not
     * alter what undo restores.
     */
    private final Map<String, Sensor> oldSensors = new HashMap<String, Sensor>();
    private SensorType newSensorType;
    /**
     * Used only by undo: redo never touches per-device sensors, but undo resets each of these
     * devices to its snapshot sensor, or null if it had none.
     */
    private Collection<Device> selectedDevices;

    public ChangeDefaultMapSensorSettingsCommand(ICustomMapObservable customMap) {
        super("ChangeMapSensorSettingsCommand");
        this.customMap = customMap;
        oldIsSensorLabelsEnabled = customMap.getIsSensorLabelsEnabled();
        oldSensorType = customMap.getSensorType();
        oldSensors.putAll(customMap.getSensors());
        
    }

    public void setSensorType(SensorType type) {
        newSensorType = type;        
    }

    @Override
    public void execute() {
        redo();
    }

    @Override
    public void redo() {
        customMap.setSensorLabelsEnabled(newShowSensorsEnabled);
        customMap.setSensorTypeDisplayed(newSensorType);
        customMap.setSensorTypeDisplayed(newSensorType);
        
    }

    @Override
    public void undo() {
        customMap.setSensorLabelsEnabled(oldIsSensorLabelsEnabled);
        customMap.setSensorTypeDisplayed(oldSensorType);
        // With no selected devices, undo leaves per-device sensors alone.
        if (selectedDevices != null && !selectedDevices.isEmpty()) {
            for (Device device : selectedDevices) {
                customMap.setSensorTypeForDevice(device.getId(), oldSensors.get(device.getId()));
            }
        }
        
    }

    public void setSensorLabelsEnabled(boolean showSensorLabels) {
        newShowSensorsEnabled = showSensorLabels;        
    }

    public void setSelectedDevices(Collection<Device> selectedDevices) {
        this.selectedDevices = selectedDevices;
        
    }
}
