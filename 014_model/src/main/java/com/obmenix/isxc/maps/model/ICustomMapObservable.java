/*
 * Declares an observable model around a CustomMap that holds object locations keyed by string id,
 * icon and label settings, background image settings and sensor choices. Six listener types from
 * the events package each get an add method and a remove method, one per group of state.
 */
package com.obmenix.isxc.maps.model;

import com.obmenix.isxc.maps.model.events.IAddRemoveObjectToMapListener;
import com.obmenix.isxc.maps.model.events.IIconChangedListener;
import com.obmenix.isxc.maps.model.events.IMapBackgroundChangedListener;
import com.obmenix.isxc.maps.model.events.IMapLayoutChangedListener;
import com.obmenix.isxc.maps.model.events.IPositionChangedListener;
import com.obmenix.isxc.maps.model.events.ISensorConfigurationChangedListener;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorType;
import com.netbotz.model.map.CustomMap;
import com.netbotz.model.map.MapBackgroundImage;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public interface ICustomMapObservable
{
	public CustomMap getMap();

	/**
	 * autoArrangedObjects maps object ids to Points, the same shape that getAutoArrangedObjects
	 * returns.
	 */
	public void setMap( CustomMap map, Map<String, Point> autoArrangedObjects );

	public void deleteObservers();

	/**
	 * Called on an instance, yet the original observable is also passed in as an argument.
	 */
	public ICustomMapObservable clone( ICustomMapObservable mapObservableOriginal );

	public void addObjectToLocation( String id, Object object, Point location );

	public void removeObjectFromMap( String id, boolean removePreviousLocation );

	public void addDeviceAddRemoveListener( IAddRemoveObjectToMapListener listener );

	public void removeDeviceAddRemoveListener( IAddRemoveObjectToMapListener listener );

	public void autoArrangeDevices();

	/**
	 * Takes a width, the root descriptor's draw2d Rectangle bounds and the boolean eqcheck.
	 */
	public void layout( int width, Rectangle rootDescriptorBounds, boolean eqcheck );

	public void moveObjectInMap( String id, Point location );

	/**
	 * Kept apart from moveObjectInMap, just as addUnplacedObjectToLocation is kept apart from
	 * addObjectToLocation, so unplaced objects have their own entry points.
	 */
	public void moveUnplacedObject( String id, Point location );

	public Point getLocation( String id );

	public void addPositionChangedListener( IPositionChangedListener listener );

	public void removePositionChangedListener( IPositionChangedListener listener );

	public void addMapLayoutChangedListener( IMapLayoutChangedListener listener );

	public void removeMapLayoutChangedListener( IMapLayoutChangedListener listener );

	public Set<String> getChildrenIds();

	public boolean isObjectAutoArranged( String id );

	public Map<String, Point> getAutoArrangedObjects();

	public boolean getIsLargeIcons();

	public void setIsLargeIcons( boolean isLargeIcons );

	public int getIconHeight();

	public void setIconWidth( int iconWidth );

	public int getIconWidth();

	public void setIconHeight( int iconHeight );

	/**
	 * This flag is distinct from the one set by setSensorLabelsEnabled, and IIconChangedListener
	 * has a code for each: LABEL_ENABLED and SENSOR_LABEL_ENABLED.
	 */
	public boolean getLabelsEnabled();

	public void setLabelsEnabled( boolean labelsEnabled );

	public void setLabelHorizontal( boolean isLabelHorizontal );

	public boolean getIsLabelsHorizontal();

	public String getIconLabelId();

	public void setIconLabelId( String value );

	public void addIconChangedListener( IIconChangedListener listener );

	public void removeIconChangedListener( IIconChangedListener listener );

	public void setMapBackground( MapBackgroundImage mapBackgroundInfo );

	public int getBackgroundStyle();

	public void setBackgroundStyle( int displayMode );

	public MapBackgroundImage getMapBackgroundInfo();

	public File getBackgroundImageFile();

	public void setBackgroundImageFile( File backgroundImageFile );

	public void addMapBackgroundChangedListener( IMapBackgroundChangedListener listener );

	public void removeMapBackgroundChangedListener( IMapBackgroundChangedListener listener );

	public Map<String, Sensor> getSensors();

	public void setSensorLabelsEnabled( boolean sensorLabelsEnabled );

	public boolean getIsSensorLabelsEnabled();

	/**
	 * Applies one label id to a whole collection of string ids, while getSpecificLabels returns
	 * string-to-string pairs.
	 */
	public void setSpecificLabelForItems( Collection<String> devices, String specificLabelId );

	public Map<String, String> getSpecificLabels();

	public void addSensorConfigurationChangedListener( ISensorConfigurationChangedListener listener );

	public void removeSensorConfigurationChangedListener( ISensorConfigurationChangedListener listener );

	/**
	 * Sets one sensor type for the whole map; setSensorTypeForDevice sets a Sensor per id, and
	 * chooseSpecificSensor applies a type to a Device collection.
	 */
	public void setSensorTypeDisplayed( SensorType sensorType );

	public SensorType getSensorType();

	public void setSensorTypeForDevice( String id, Sensor sensor );

	public void chooseSpecificSensor( Collection<Device> devices, SensorType sensorType );

	/**
	 * Both lookups take a deviceVarId string; one returns a String and the other a Sensor.
	 */
	public String getSensorText( String deviceVarId );

	public Sensor getSensorValue( String deviceVarId );

	/**
	 * Takes a Rectangle, unlike the Point-based add methods, so a drop supplies bounds rather than
	 * a single point.
	 */
	public void placeObject( Object droppedObject, Rectangle rectangle );

	public void addUnplacedObjectToLocation( String id, Object object, Point location );
}
