/*
 * Declares a startup service that serves custom map observables by map id in read-only and
 * editable forms, saves and deletes them, and supplies background images, latest sensor data, the
 * command factory and the map view mode.
 */
package com.obmenix.isxc.maps.model;

import com.obmenix.isxc.maps.model.events.IMapChangedListener;
import com.obmenix.isxc.maps.model.internal.CustomMapObservable;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.impl.PersistentImpl;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.model.map.MapBackgroundImage;
import com.netbotz.model.map.MapViewMode;

import java.util.Collection;
import java.util.Map;
import java.util.Observer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.part.ViewPart;

public interface IMapService extends IStartupService
{
	public static final String IMAGE_CACHE_PATH = "maps"; //$NON-NLS-1$

	public static final String DEFAULT_SETTINGS_GROUP_ID = "defaultSettingsDeviceGroupId";

	public ICustomMapObservable getReadOnlyCustomMap( String mapId );

	public MapBackgroundImage getLatestMapBackground( String mapId );

	/**
	 * An SWT Image holds native resources and has to be disposed once it is no longer used.
	 */
	public Image createBackgroundImage( String mapId );

	public void saveMap( final ICustomMapObservable modelObj );

	public ICustomMapObservable getEditableCustomMap( String mapId );

	/**
	 * Takes the concrete CustomMapObservable, not the interface used elsewhere here.
	 */
	public Map<String, Sensor> getLatestSensorData( String mapId, CustomMapObservable customMap );

	public void addMapChangedListener( IMapChangedListener listener );

	public void removeMapChangedListener( IMapChangedListener listener );

	/**
	 * Group listeners use java.util.Observer instead of a listener type from the events package.
	 */
	public void addGroupUpdatedListener( Observer listener );

	public void removeGroupUpdatedListener( Observer listener );

	public void deleteMap( String mapId );

	public ICustomMapCommandFactory getCommandFactory();

	public void addObjectsToMap( ICustomMapObservable customMap, final Collection<PersistentImpl> objects, ViewPart viewPart );

	public boolean isMapAutoUpdateEnabled();

	public MapViewMode getMapMode();

	public void setMapMode( MapViewMode mapViewMode );
}
