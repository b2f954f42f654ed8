/*
 * Undoable assignment of one sensor to one device on a map. The constructor records the displayed
 * sensor type and a copy of the device-to-sensor table; redo sets the chosen sensor for the
 * selected device, and undo puts back the device's recorded sensor and the recorded displayed
 * type.
 */
package com.obmenix.isxc.maps.model.internal.commands;

import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorType;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.commands.Command;

/**
 * command to change the individual sensor settings, which is which sensor applies and which do not.  if not in default mode this applies also.
 */
public class ChangeMapIndividualSensorCommand extends Command {

    private final ICustomMapObservable customMap;
    private final SensorType oldSensorType;
    private final Map<String, Sensor> oldSensors = new HashMap<String, Sensor>();
    private Sensor chosenSensor;
    private Device selectedDevice;
    private boolean flippedGlobalEnablement;

    public ChangeMapIndividualSensorCommand(ICustomMapObservable customMap) {
        super("ChangeMapSensorSettingsCommand");
        this.customMap = customMap;
        oldSensorType = customMap.getSensorType();
        oldSensors.putAll(customMap.getSensors());
    }

    @Override
    public void execute() {
        redo();
    }

    @Override
    public void redo() {
        // Choosing a sensor while sensor labels are off turns them on and records it so undo can
        // turn them off; with a null sensor no switch changes and null is passed as the device's
        // sensor.
        if (chosenSensor != null && !customMap.getIsSensorLabelsEnabled()) {
            customMap.setSensorLabelsEnabled(true);
            flippedGlobalEnablement = true;
        }
        if (selectedDevice != null) {
            customMap.setSensorTypeForDevice(selectedDevice.getId(), chosenSensor);
        }
    }

    @Override
    public void undo() {
        // The displayed type is restored even though redo never changes it.
        customMap.setSensorTypeDisplayed(oldSensorType);

        if (selectedDevice != null) {
            customMap.setSensorTypeForDevice(selectedDevice.getId(), oldSensors.get(selectedDevice.getId()));
        }

        if (flippedGlobalEnablement) {
            customMap.setSensorLabelsEnabled(false);
        }
    }

    public void setChosenSensor(Sensor chosenSensor) {
        this.chosenSensor = chosenSensor;
    }

    public void setSelectedDevice(Device selectedDevice) {
        this.selectedDevice = selectedDevice;
    }
}
