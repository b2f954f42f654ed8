/*
 * Builds the undoable commands for custom-map edits. Each method creates a command, passes it the
 * target map and the requested values through setters, and returns it without executing; the
 * caller then runs execute, redo and undo. Several commands record the map's current state in
 * their constructors, so such a command should be obtained right before it is executed, not ahead
 * of other edits to the same map.
 */
package com.obmenix.isxc.maps.model.internal.commands;

import com.obmenix.isxc.maps.model.ICustomMapCommandFactory;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorType;

import java.io.File;
import java.util.Collection;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * Command factory implementation for commands targeting custom maps.
 */
public class CustomMapCommandFactory implements ICustomMapCommandFactory {

    @Override
    public Command addObjectToMap(ICustomMapObservable map, Point location, Collection selection) {
        // Location and selection are kept as given; execute later spaces the objects out to the
        // right of this point.
        AddToMapCommand command = new AddToMapCommand();
        command.setLocation(location);
        command.setSelection(selection);
        command.setMap(map);
        return command;
    }

    @Override
    public Command autoArrangeDevicesOnMap(ICustomMapObservable customMap) {
        return new ArrangeObjectsInMapCommand(customMap);
    }

    @Override
    public Command changeIconSettings(ICustomMapObservable changeMap, boolean isLargeIcons, boolean isHorizonalLabels, int iconWidth, int iconHeight) {

        // All four new values are set here, so execute's change check compares each one against
        // the state recorded in the constructor.
        ChangeIconConfigurationCommand command = new ChangeIconConfigurationCommand(changeMap);
        command.setIsLargeIcons(isLargeIcons);
        command.setIsLabelHorizontal(isHorizonalLabels);
        command.setIconHeight(iconHeight);
        command.setIconWidth(iconWidth);
        return command;

    }

    @Override
    public Command changeLabelSettings(ICustomMapObservable changeMap, boolean showLabels, String labelId) {
        // Label id and switch together decide whether execute does anything, since the command
        // skips an unchanged pair.
        ChangeMapIconLabelCommand command = new ChangeMapIconLabelCommand(changeMap);
        command.setIconLabelId(labelId);
        command.setIsLabelsEnabled(showLabels);
        return command;
    }

    @Override
    public Command changeSpecificLabelSettings(ICustomMapObservable changeMap, Collection<String> itemIds, String newlabelProvider) {
        // A null label provider passes null to every selected item and does not turn global labels
        // on.
        ChangeCustomMapLabelsCommand command = new ChangeCustomMapLabelsCommand(changeMap);
        command.setIconLabelId(newlabelProvider);
        command.setSelectedItems(itemIds);
        return command;
    }

    @Override
    public Command changeMapBackgroundSettings(ICustomMapObservable customMap, File selectedFile, int style) {
        // Only file and style are set; the image info stays null, so redo hands null to the map's
        // background setter.
        ChangeMapBackgroundSettingsCommand command = new ChangeMapBackgroundSettingsCommand(customMap);
        command.setFile(selectedFile);
        command.setBackgroundStyle(style);
        return command;
    }

    /**
     * remove background settings
     */    
    @Override
    public Command removeMapBackgroundSettings(ICustomMapObservable customMap) {
        // Reuses the background command with null file and info; the style is not set, so redo
        // applies the int default of zero.
        ChangeMapBackgroundSettingsCommand command = new ChangeMapBackgroundSettingsCommand(customMap);
        command.setFile(null);
        command.setBackgroundInfo(null);
        return command;
    }

    @Override
    public Command changeMapSensorSettings(ICustomMapObservable changeMap, boolean showSensorLabels, SensorType defaultSensorType) {
        // Without selected devices, undo restores only the map-wide switch and type, not
        // per-device sensors.
        ChangeDefaultMapSensorSettingsCommand command = new ChangeDefaultMapSensorSettingsCommand(changeMap);
        command.setSensorLabelsEnabled(showSensorLabels);
        command.setSensorType(defaultSensorType);
        return command;
    }

    @Override
    public Command changeDefaultSensorType(ICustomMapObservable changeMap, boolean showSensorLabels, SensorType setDefaultType, Collection<Device> selectedDevices) {
        // Same command as changeMapSensorSettings; the selected devices only matter on undo, where
        // each gets back its recorded sensor.
        ChangeDefaultMapSensorSettingsCommand command = new ChangeDefaultMapSensorSettingsCommand(changeMap);
        command.setSensorLabelsEnabled(showSensorLabels);
        command.setSensorType(setDefaultType);
        command.setSelectedDevices(selectedDevices);
        return command;
    }

    @Override
    public Command changeIndividualSensor(ICustomMapObservable changeMap, Device selectedDevice, Sensor chosenSensor) {
        // A null chosen sensor leaves the sensor label switch as it is.
        ChangeMapIndividualSensorCommand command = new ChangeMapIndividualSensorCommand(changeMap);
        command.setSelectedDevice(selectedDevice);
        command.setChosenSensor(chosenSensor);
        return command;
    }

    @Override
    public Command moveObjectOnMap(ICustomMapObservable map, String id, Point point) {
        MoveObjectOnMapCommand command = new MoveObjectOnMapCommand();
        command.setMap(map);
        command.setDevice(id);
        command.setLocation(point);
        return command;
    }

    @Override
    public Command removeObjectFromMap(ICustomMapObservable customMap, Collection selectedObjects) {
        RemoveFromMapCommand command = new RemoveFromMapCommand(customMap);
        command.setSelection(selectedObjects);
        return command;
    }

}
