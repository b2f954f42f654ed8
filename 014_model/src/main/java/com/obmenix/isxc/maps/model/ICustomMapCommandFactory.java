/*
 * Builds GEF Command objects for every edit made to an ICustomMapObservable: placing, moving and
 * removing objects, auto-arranging, and changing icon, label, background and sensor settings.
 * Callers receive a Command rather than a finished change, and GEF's Command type supplies
 * execute, undo and redo.
 */
package com.obmenix.isxc.maps.model;

import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorType;

import java.io.File;
import java.util.Collection;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public interface ICustomMapCommandFactory
{
    /**
     * objects is a raw Collection, so the compiler does not check its element type;
     * removeObjectFromMap takes the same kind.
     */
    Command addObjectToMap( ICustomMapObservable map, Point location, Collection objects );

    Command autoArrangeDevicesOnMap( ICustomMapObservable map );

    Command changeIconSettings( ICustomMapObservable customMap, boolean isLargeIcons, boolean isLabelsHorizontal, int _selectedIconWidth, int _selectedIconHeight );

    Command changeLabelSettings( ICustomMapObservable customMap, boolean sensorLabelsEnabled, String iconLabelId );

    Command changeSpecificLabelSettings( ICustomMapObservable customMap, Collection<String> devices, String sensorLabelId );

    /**
     * Pairs with removeMapBackgroundSettings, which takes only the map.
     */
    Command changeMapBackgroundSettings( ICustomMapObservable customMap, File file, int mapShading );

    Command removeMapBackgroundSettings( ICustomMapObservable customMap );

    Command changeMapSensorSettings( ICustomMapObservable customMap, boolean sensorConfigurationEnabled, SensorType sensorType );

    Command changeDefaultSensorType( ICustomMapObservable customMap, boolean isSelectAll, SensorType sensorType, Collection<Device> devices );

    Command changeIndividualSensor( ICustomMapObservable customMap, Device deviceVar, Sensor sensor );

    Command moveObjectOnMap( ICustomMapObservable customMap, String id, Point location );

    Command removeObjectFromMap( ICustomMapObservable customMap, Collection objects );
}
