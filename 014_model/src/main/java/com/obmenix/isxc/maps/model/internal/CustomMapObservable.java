/*
 * Keeps a CustomMap of devices, groups and sensors in step with the views that draw it, telling
 * them about changes through one listener list per event kind. An object either has a fixed point
 * stored in the CustomMap or sits in a sorted "unplaced" side map. There, (-1,-1) means it is
 * waiting for layout, and layout, placeObject and moveUnplacedObject give it a grid slot. A sensor
 * cache keyed by device id is filled from workbench services, sometimes on a worker thread while
 * the caller pumps the SWT event loop. getChildrenIds reconciles the map with the current group
 * and device tree, and the arrangement and sensor lookups call it first. getSensors,
 * getSpecificLabels and getAutoArrangedObjects hand out the live maps, so callers share that state
 * directly.
 */
package com.obmenix.isxc.maps.model.internal;

import com.obmenix.botzware.interfaces.nbVarString;
import com.obmenix.botzware.interfaces.nbVarStringList;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.model.events.IAddRemoveObjectToMapListener;
import com.obmenix.isxc.maps.model.events.IIconChangedListener;
import com.obmenix.isxc.maps.model.events.IMapBackgroundChangedListener;
import com.obmenix.isxc.maps.model.events.IMapLayoutChangedListener;
import com.obmenix.isxc.maps.model.events.IPositionChangedListener;
import com.obmenix.isxc.maps.model.events.ISensorConfigurationChangedListener;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.varlib.impl.PersistentImpl;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorCalculationContext;
import com.obmenix.varlib.model.sensors.SensorType;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;
import com.netbotz.model.map.CustomMap;
import com.netbotz.model.map.MapBackgroundImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Public setters change the stored state first and fire their listeners afterwards, so a listener
 * that reads back through this object sees the new values.
 */
public class CustomMapObservable implements ICustomMapObservable
{
  /**
   * Replaced by setMap, so code should read this field on each use rather than keep the instance.
   */
  private CustomMap map;
  /**
   * May be null; clone copies background info only when it is present.
   */
  private MapBackgroundImage backgroundImageInfo;
  /**
   * Separator in composite sensor ids of the form podId;sensorId, which placeObject builds and
   * findItem and getChildrenIds split.
   */
  private static final String SEMI_COLON = ";"; //$NON-NLS-1$
  /**
   * Each list holds one listener type; the fire methods cast entries to that type. deleteObservers
   * clears them all.
   */
  private final ListenerList  lockChangedListenerList            = new ListenerList();
  private final ListenerList  posChangedListenerList             = new ListenerList();
  private final ListenerList  iconChangedListenerList            = new ListenerList();
  private final ListenerList  mapLayoutChangedListenerList       = new ListenerList();
  private final ListenerList  mapBackgroundChangedListenerList   = new ListenerList();
  private final ListenerList  sensorConfigChangedListenerList    = new ListenerList();
  private final ListenerList  addRemoveFromMapListenerList       = new ListenerList();
  /**
   * Not final because useDefaultSensors replaces the whole map with the one the map service
   * returns. Concurrent because worker threads write it while the UI thread reads it.
   */
  private Map<String, Sensor> sensors                            = new ConcurrentHashMap<String, Sensor>();
  /**
   * Label id per item id, kept alongside the pairs written into the CustomMap through
   * addLabelPair.
   */
  private final Map<String, String> labels                       = new ConcurrentHashMap<String, String>();
  /**
   * Null when the workbench offers no units service; sensorValueCalc is then null too and
   * getSensorText always returns null.
   */
  private final IUnitsService unitsService;
  private final SensorValueCalculator sensorValueCalc;
  /**
   * Set only through setBackgroundImageFile; it is not written into the CustomMap.
   */
  private File imageFile;
  /**
   * A skip-list map keeps ids in sorted order, and layout walks them in reverse order by casting
   * to this concrete type. Any other map type here breaks that cast.
   */
  private final Map<String, Point> unplacedMap                   = new ConcurrentSkipListMap<String, Point>();
  /**
   * Index of the last column in a layout row, recomputed by every layout call.
   */
  private int maxXCount;
  /**
   * Gap between neighbouring icons, in the same units as icon width and height.
   */
  private static final int ICON_SPACING                          = 10;
  /**
   * Looked up once; when it is null the constructor skips filling the label cache.
   */
  private final IMapService mapService;

  public CustomMapObservable(CustomMap newMap, MapBackgroundImage image, Map<String, Sensor> sensors)
  {
    this.map = newMap;
    this.backgroundImageInfo = image;

    // Entries are copied, so a null argument leaves the cache empty, and later changes to the
    // caller's map do not reach this cache.
    if (sensors != null)
    {
      this.sensors.putAll(sensors);
    }

    // Requires a running workbench, because the service lookups go through PlatformUI.
    unitsService = (IUnitsService) PlatformUI.getWorkbench().getService(IUnitsService.class);

    if (unitsService != null)
    {
      sensorValueCalc = unitsService.getSensorValueCalculator();
    }
    else
    {
      sensorValueCalc = null;
    }

    mapService = (IMapService) PlatformUI.getWorkbench().getService(IMapService.class);

    if (mapService != null)
    {
      // Fills the label cache from labels already stored in the map; ids without a specific label
      // add no entry, so the cache holds only real assignments.
      for (String id : map.getIdsInMap())
      {
        String label = map.getSpecificLabel(id);

        if (label != null)
        {
          labels.put(id, label);
        }
      }
    }
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#getMap()
   */
  public CustomMap getMap()
  {
    return this.map;
  }

  /**
   * Swaps in a new map and brings the unplaced entries in line with it. originalAutoPlacedObjects,
   * when not null, lets an id that has no point keep the grid slot it had before.
   */
  public void setMap(CustomMap newMap, Map<String, Point> originalAutoPlacedObjects)
  {
    this.map = newMap;
    // Runs before any event is fired, so listeners see unplaced entries that match the new map.
    synchronizeMaps(newMap, originalAutoPlacedObjects);

    // This local shadows the field. Without a map service, only the swap and the sync happen and
    // no listener is told.
    IMapService mapService = (IMapService) PlatformUI.getWorkbench().getService(IMapService.class);

    if (mapService != null)
    {
      // Merged into the cache, so sensors for devices the service no longer returns stay cached.
      sensors.putAll(mapService.getLatestSensorData(map.getDeviceGroupId(), this));

      // looks like when a map is loaded/reloaded for viewing, the groups labels are not saved anywhere?
      for (String id : this.map.getIdsInMap())
      {
        String label = this.map.getSpecificLabel(id);

        if (label != null)
        {
          labels.put(id, label);
        }
      }

      // The layout event goes first, then the whole-map sensor event carrying the new map.
      fireMapLayoutChanged(newMap.getDeviceGroupId());
      fireSensorConfigurationChanged(map);
    }
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#deleteObservers()
   */
  public void deleteObservers()
  {
    // Empties all seven lists; the object keeps working, but nobody is notified any more.
    posChangedListenerList.clear();
    lockChangedListenerList.clear();
    iconChangedListenerList.clear();
    mapBackgroundChangedListenerList.clear();
    mapLayoutChangedListenerList.clear();
    sensorConfigChangedListenerList.clear();
    addRemoveFromMapListenerList.clear();
  }

  /**
   * A null point, or exactly (-1,-1), makes the object unplaced: it stays in the map without a
   * point and gets the layout marker. Any other point, even (-1,5), counts as placed and drops the
   * unplaced entry. Listeners get the argument as passed, including null. Nothing happens when no
   * map is set.
   */
  public void moveObjectInMap(String deviceId, Point point)
  {
    if (map != null)
    {
      if (point != null && (point.x != -1 || point.y != -1))
      {
        unplacedMap.remove(deviceId);
        map.add(deviceId, new java.awt.Point(point.x, point.y));
      }
      else
      {
        unplacedMap.put(deviceId, new Point(-1, -1));
        map.add(deviceId, null);
      }

      firePositionChanged(deviceId, point);
    }
  }

  /**
   * A fixed point is converted from AWT to draw2d. Otherwise the unplaced entry is returned:
   * either the (-1,-1) marker, a laid-out slot, or null for an id with neither.
   */
  public Point getLocation(String deviceId)
  {
    Point result = null;
    java.awt.Point position = map.getPoint(deviceId);

    if (position != null)
    {
      result = new Point(position.x, position.y);
    }
    else
    {
      result = unplacedMap.get(deviceId);
    }

    return result;
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#addPositionChangedListener(com.obmenix.isxc.maps.model.events.IPositionChangedListener)
   */
  public void addPositionChangedListener(IPositionChangedListener listener)
  {
    posChangedListenerList.add(listener);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#removePositionChangedListener(com.obmenix.isxc.maps.model.events.IPositionChangedListener)
   */
  public void removePositionChangedListener(IPositionChangedListener listener)
  {
    posChangedListenerList.remove(listener);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#addMapLayoutChangedListener(com.obmenix.isxc.maps.model.events.IMapLayoutChangedListener)
   */
  public void addMapLayoutChangedListener(IMapLayoutChangedListener listener)
  {
    mapLayoutChangedListenerList.add(listener);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#removeMapLayoutChangedListener(com.obmenix.isxc.maps.model.events.IMapLayoutChangedListener)
   */
  public void removeMapLayoutChangedListener(IMapLayoutChangedListener listener)
  {
    mapLayoutChangedListenerList.remove(listener);
  }

  /**
   * True for any unplaced entry, whether it already has a layout slot or still holds the (-1,-1)
   * marker.
   */
  public boolean isObjectAutoArranged(String id)
  {
    return unplacedMap.containsKey(id);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#getIsLargeIcons()
   */
  public boolean getIsLargeIcons()
  {
    return map.useLargeIcons();
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#setIsLargeIcons(boolean)
   */
  public void setIsLargeIcons(boolean useLargeIcons)
  {
    map.setUseLargeIcons(useLargeIcons);
    // Each icon setter sends its own style code with the new value, and listeners tell the
    // settings apart by that code.
    fireIconChanged(1, useLargeIcons);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#getIconHeight()
   */
  public int getIconHeight()
  {
    return map.getIconHeight();
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#setIconHeight(int)
   */
  public void setIconHeight(int height)
  {
    map.setIconHeight(height);
    fireIconChanged(4, height);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#getIconWidth()
   */
  public int getIconWidth()
  {
    return map.getIconWidth();
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#setIconWidth(int)
   */
  public void setIconWidth(int width)
  {
    map.setIconWidth(width);
    fireIconChanged(5, width);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#getLabelsEnabled()
   */
  public boolean getLabelsEnabled()
  {
    return map.getShowLabels();
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#setLabelsEnabled(boolean)
   */
  public void setLabelsEnabled(boolean showLabels)
  {
    map.setShowLabels(showLabels);
    fireIconChanged(2, showLabels);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#getIsLabelsHorizontal()
   */
  public boolean getIsLabelsHorizontal()
  {
    return map.isLabelHorizontal();
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#setLabelHorizontal(boolean)
   */
  public void setLabelHorizontal(boolean isHorizontal)
  {
    map.setLabelHorizontal(isHorizontal);
    fireIconChanged(3, isHorizontal);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#getIconLabelId()
   */
  public String getIconLabelId()
  {
    return map.getIconLabelId();
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#setIconLabelId(java.lang.String)
   */
  public void setIconLabelId(String id)
  {
    map.setIconLabelId(id);
    fireIconChanged(7, id);
  }

  /**
   * A null labelId removes the cached label and still passes null to addLabelPair; any other value
   * is cached and stored. One event is fired per item, carrying the item id rather than the label
   * id. A null collection does nothing.
   */
  public void setSpecificLabelForItems(Collection<String> ids, String labelId)
  {
    if (ids != null)
    {
      for (String itemId : ids)
      {
        if (labelId == null)
        {
          labels.remove(itemId);
          map.addLabelPair(itemId, labelId);
        }
        else
        {
          labels.put(itemId, labelId);
          map.addLabelPair(itemId, labelId);
        }

        fireIconChanged(7, itemId);
      }
    }
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#getSpecificLabels()
   */
  public Map<String, String> getSpecificLabels()
  {
    // Live cache: changes a caller makes here affect this object but are not written to the
    // CustomMap.
    return this.labels;
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#addIconChangedListener(com.obmenix.isxc.maps.model.events.IIconChangedListener)
   */
  public void addIconChangedListener(IIconChangedListener listener)
  {
    iconChangedListenerList.add(listener);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#removeIconChangedListener(com.obmenix.isxc.maps.model.events.IIconChangedListener)
   */
  public void removeIconChangedListener(IIconChangedListener listener)
  {
    iconChangedListenerList.remove(listener);
  }

  public MapBackgroundImage getMapBackgroundInfo()
  {
    return backgroundImageInfo;
  }

  public File getBackgroundImageFile()
  {
    return imageFile;
  }

  public void setBackgroundImageFile(File imageFile)
  {
    // Only the file reference changes; the background info and the map's background style stay as
    // they are.
    this.imageFile = imageFile;
    fireMapBackgroundChanged();
  }

  public void setMapBackground(MapBackgroundImage mapBackgroundImage)
  {
    backgroundImageInfo = mapBackgroundImage;
    fireMapBackgroundChanged();
  }

  public int getBackgroundStyle()
  {
    return map.getBackgroundStyle();
  }

  public void setBackgroundStyle(int style)
  {
    // All three background setters fire the same event with no arguments, so listeners must
    // re-read the file, the info and the style.
    map.setBackgroundStyle(style);
    fireMapBackgroundChanged();
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#addMapBackgroundChangedListener(com.obmenix.isxc.maps.model.events.IMapBackgroundChangedListener)
   */
  public void addMapBackgroundChangedListener(IMapBackgroundChangedListener listener)
  {
    mapBackgroundChangedListenerList.add(listener);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#removeMapBackgroundChangedListener(com.obmenix.isxc.maps.model.events.IMapBackgroundChangedListener)
   */
  public void removeMapBackgroundChangedListener(IMapBackgroundChangedListener listener)
  {
    mapBackgroundChangedListenerList.remove(listener);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#getSensors()
   */
  public Map<String, Sensor> getSensors()
  {
    // Live cache instance; after useDefaultSensors replaces the field, a map obtained earlier no
    // longer changes.
    return sensors;
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#setSensorLabelsEnabled(boolean)
   */
  public void setSensorLabelsEnabled(boolean selection)
  {
    map.setShowSensorLabels(selection);
    fireIconChanged(6, selection);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#getIsSensorLabelsEnabled()
   */
  public boolean getIsSensorLabelsEnabled()
  {
    return map.getShowSensorLabels();
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#addSensorConfigurationChangedListener(com.obmenix.isxc.maps.model.events.ISensorConfigurationChangedListener)
   */
  public void addSensorConfigurationChangedListener(ISensorConfigurationChangedListener listener)
  {
    sensorConfigChangedListenerList.add(listener);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#removeSensorConfigurationChangedListener(com.obmenix.isxc.maps.model.events.ISensorConfigurationChangedListener)
   */
  public void removeSensorConfigurationChangedListener(ISensorConfigurationChangedListener listener)
  {
    sensorConfigChangedListenerList.remove(listener);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#setSensorTypeDisplayed(com.obmenix.varlib.model.sensors.SensorType)
   */
  public void setSensorTypeDisplayed(SensorType type)
  {
    // The type is stored first, so the worker fetch and the final event both see the new type.
    map.setSensorType(type);
    IMapService mapModel = (IMapService) PlatformUI.getWorkbench().getService(
            IMapService.class);

    // The fetch runs off the UI thread while the loop below pumps SWT events until the worker
    // ends. The call blocks, but the UI keeps responding. readAndDispatch is only allowed on the
    // display thread, so this method must be called there.
    Thread newThread = new Thread(new Runnable()
    {
      public void run()
      {
        Map<String, Sensor> latestSensorData = mapModel.getLatestSensorData(map
                .getDeviceGroupId(), CustomMapObservable.this);

        for (Iterator<Sensor> iterator = latestSensorData.values().iterator(); iterator.hasNext();)
        {
          Sensor sensor = iterator.next();

          // A sensor is kept only if its device has no pinned sensor or it is the pinned one;
          // other sensors for a pinned device are dropped. Cached entries are overwritten, never
          // cleared.
          if (map.getSensorId(sensor.getPodId()) == null
                  || map.getSensorId(sensor.getPodId()).equals(sensor.getId()))
          {
            sensors.put(sensor.getPodId(), sensor);
          }
        }
      }
    });
    newThread.start();

    while (newThread.isAlive())
    {
      Display.getDefault().readAndDispatch();
    }

    // Fired after the worker has ended, so listeners see the refreshed cache.
    fireSensorConfigurationChanged(map);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#getSensorType()
   */
  public SensorType getSensorType()
  {
    return map.getSensorType();
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#setSensorTypeForDevice(java.lang.String, com.obmenix.varlib.model.sensors.Sensor)
   */
  public void setSensorTypeForDevice(String deviceId, Sensor sensor)
  {
    // A null sensor clears the device's pinned choice, then falls back to whatever the map service
    // now reports for that device, or to no sensor. Unlike setSensorTypeDisplayed, this fetch runs
    // on the caller's thread.
    if (sensor == null)
    {
      sensors.remove(deviceId);
      map.addSensorPair(deviceId, null);

      IMapService mapModel = (IMapService) PlatformUI.getWorkbench().getService(
              IMapService.class);
      Map<String, Sensor> latestSensorData = mapModel.getLatestSensorData(map
              .getDeviceGroupId(), this);
      if (latestSensorData.get(deviceId) != null)
      {
        sensors.put(deviceId, latestSensorData.get(deviceId));
      }
      else
      {
        sensors.remove(deviceId);
      }
    }
    else
    {
      // Pins the sensor by id in the map and caches it.
      sensors.put(deviceId, sensor);
      map.addSensorPair(deviceId, sensor.getId());
    }

    // Only the per-device event is fired, not the whole-map one.
    fireSingleDeviceSensorConfigurationChanged(deviceId, map);
  }

  public String getSensorText(String deviceId)
  {
    String result = null;
    Sensor sensorValue = getSensorValue(deviceId);

    // A non-null calculator implies unitsService is non-null, because the calculator is only ever
    // taken from it. The user's format request and calculation context both come from that
    // service.
    if (sensorValue != null && sensorValueCalc != null)
    {
      UserSensorFormatRequest ufr = unitsService.getUserSensorFormatRequest(sensorValue);
      SensorCalculationContext cc = unitsService.getSensorCalculationContext(sensorValue);
      result = sensorValue.getDisplayValue(sensorValueCalc, null, cc, ufr);
    }

    return result;
  }

  public Sensor getSensorValue(String deviceId)
  {
    // Null when nothing is cached for the device.
    Sensor sensorValue = null;

    if (sensors.get(deviceId) != null)
    {
      sensorValue = sensors.get(deviceId);
    }

    return sensorValue;
  }

  /**
   * Push path for a single device's sensor. Unlike setSensorTypeForDevice, it leaves the pinned
   * sensor id in the map unchanged; a null sensor only drops the cache entry.
   */
  public void notifySensorsChanged(String deviceId, Sensor sensor)
  {
    if (sensor == null)
    {
      sensors.remove(deviceId);
    }
    else
    {
      sensors.put(deviceId, sensor);
    }

    fireSingleDeviceSensorConfigurationChanged(deviceId, map);
  }

  /**
   * Pins a sensor of the chosen type for each selected device. Matches are fetched on a worker
   * thread while SWT events are pumped; then every selected device is reset to its default, and
   * afterwards the matches are pinned. With a null type, the devices are only reset.
   */
  public void chooseSpecificSensor(final Collection<Device> selectedDeviceList,
          final SensorType specificTypeSelected)
  {
    final Collection<Sensor> updateSensors = new ArrayList<Sensor>();

    if (specificTypeSelected != null)
    {
      Thread newThread = new Thread(new Runnable()
      {

        public void run()
        {
          List<SensorType> typeList = new ArrayList<SensorType>(1);
          typeList.add(specificTypeSelected);

          IDeviceSensorService deviceSensorService = (IDeviceSensorService) PlatformUI.getWorkbench()
                  .getService(
                          IDeviceSensorService.class);
          Collection<Sensor> sensorsDirect = deviceSensorService.getSensorsDirect(
                  selectedDeviceList,
                  typeList);

          for (Iterator<Sensor> iterator = sensorsDirect.iterator(); iterator.hasNext();)
          {
            Sensor sensor = iterator.next();

            // Both label and class path must equal the type's, so a sensor with the same label but
            // a different class path is skipped.
            if (Sensor.getLabel(sensor).equals(specificTypeSelected.getLabel())
                    && sensor.getClassPath().equals(specificTypeSelected.getClassPath()))
            {
              updateSensors.add(sensor);
            }
          }
        }
      });
      newThread.start();

      while (newThread.isAlive())
      {
        Display.getDefault().readAndDispatch();
      }

    }

    if (selectedDeviceList != null)
    {
      // clear out the current sensor associations for the selected devices
      for (Iterator<Device> iterator = selectedDeviceList.iterator(); iterator.hasNext();)
      {
        Device device = iterator.next();
        // Resetting first means a device with no match ends up with its default sensor instead of
        // its old pinned one. Each reset makes its own synchronous map-service fetch.
        setSensorTypeForDevice(device.getId(), null);
      }

      if (sensors != null)
      {
        for (Iterator<Device> iterator = selectedDeviceList.iterator(); iterator.hasNext();)
        {
          Device device = iterator.next();

          for (Iterator<Sensor> it = updateSensors.iterator(); it.hasNext();)
          {
            Sensor sensor = it.next();

            // Each match is pinned in turn; if a device has several, the last one iterated stays
            // pinned.
            if (sensor.getPodId().equals(device.getId()))
            {
              setSensorTypeForDevice(sensor.getPodId(), sensor);
            }
          }
        }
      }
    }
  }

  /**
   * Resets each listed device to its default. A worker thread then replaces the cache with fresh
   * map-service data and collects this list's sensors of the map's type. Back on the calling
   * thread, those matches are cached and announced one device at a time. An empty list skips the
   * resets, but the fetch still runs.
   */
  public void useDefaultSensors(final List<Device> deviceList)
  {
    for (Iterator<Device> iterator = deviceList.iterator(); iterator.hasNext();)
    {
      Device device = iterator.next();
      setSensorTypeForDevice(device.getId(), null);
    }

    final IMapService mapModel = (IMapService) PlatformUI.getWorkbench()
            .getService(
                    IMapService.class);

    final Collection<Sensor> updatedSensors = new ArrayList<Sensor>();
    Thread newThread = new Thread(new Runnable()
    {
      public void run()
      {
        // get the latest sensor data using the device groups default sensor
        sensors = mapModel.getLatestSensorData(map.getDeviceGroupId(),
                CustomMapObservable.this);

        if (map.getSensorType() != null)
        {
          // now, for all the devices which have the 'same type' of sensors, set that as their sensor object
          List<SensorType> typeList = new ArrayList<SensorType>(1);
          typeList.add(map.getSensorType());

          IDeviceSensorService sensorService = (IDeviceSensorService) PlatformUI.getWorkbench()
                  .getService(IDeviceSensorService.class);
          Collection<Sensor> sensorsDirect = sensorService.getSensorsDirect(deviceList,
                  typeList);

          for (Iterator<Sensor> iterator = sensorsDirect.iterator(); iterator.hasNext();)
          {
            Sensor sensor = iterator.next();

            // Only the label is compared here, not the class path.
            if (sensor.getLabel().equals(map.getSensorType().getLabel()))
            {
              updatedSensors.add(sensor);
            }
          }
        }
      }
    });

    newThread.start();

    while (newThread.isAlive())
    {
      Display.getDefault().readAndDispatch();
    }

    // Runs after the worker has ended, so these puts apply on top of the replaced cache. A device
    // pinned to a different sensor is skipped and gets no event.
    for (Iterator<Sensor> iterator = updatedSensors.iterator(); iterator.hasNext();)
    {
      Sensor sensor = iterator.next();

      if (map.getSensorId(sensor.getPodId()) == null
              || map.getSensorId(sensor.getPodId()).equals(sensor.getId()))
      {
        sensors.put(sensor.getPodId(), sensor);
        fireSingleDeviceSensorConfigurationChanged(sensor.getPodId(), map);
      }
    }
  }

  private void firePositionChanged(String id, Point position)
  {
    // ListenerList.getListeners returns a snapshot array, so a listener added or removed during
    // dispatch does not change this round. Listeners run synchronously on the caller's thread.
    Object[] listeners = this.posChangedListenerList.getListeners();

    for (Object entry : listeners)
    {
      ((IPositionChangedListener) entry).devicePositionChanged(id, position);
    }

  }

  private void fireIconChanged(int iconStyle, Object value)
  {
    // The code and value come from the calling setter; value is whatever that setter changed
    // (boolean, int or String).
    Object[] listeners = this.iconChangedListenerList.getListeners();

    for (Object entry : listeners)
    {
      ((IIconChangedListener) entry).iconConfigurationChanged(iconStyle, value);
    }
  }

  private void fireMapLayoutChanged(String deviceGroupId)
  {
    Object[] listeners = this.mapLayoutChangedListenerList.getListeners();

    for (Object entry : listeners)
    {
      ((IMapLayoutChangedListener) entry).mapLayoutChanged(deviceGroupId);
    }
  }

  private void fireMapBackgroundChanged()
  {
    Object[] listeners = this.mapBackgroundChangedListenerList.getListeners();

    for (Object entry : listeners)
    {
      ((IMapBackgroundChangedListener) entry).mapBackgroundChanged();
    }
  }

  private void fireSensorConfigurationChanged(CustomMap map)
  {
    // Whole-map notice, unlike the per-device overload below that also passes the device id.
    Object[] listeners = this.sensorConfigChangedListenerList.getListeners();

    for (Object entry : listeners)
    {
      ((ISensorConfigurationChangedListener) entry).sensorConfigurationChanged(map);
    }
  }

  private void fireSingleDeviceSensorConfigurationChanged(String deviceId, CustomMap map)
  {
    Object[] listeners = this.sensorConfigChangedListenerList.getListeners();

    for (Object entry : listeners)
    {
      ((ISensorConfigurationChangedListener) entry).sensorConfigurationChanged(deviceId, map);
    }
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#addObjectToLocation(java.lang.String, java.lang.Object, org.eclipse.draw2d.geometry.Point)
   */
  public void addObjectToLocation(String id, Object object, Point point)
  {
    // Adding a persistent object on purpose clears an earlier ignore mark, so reconciliation can
    // keep it later.
    if (object instanceof PersistentImpl)
    {
      if (map.isIgnoreId(id))
      {
        this.map.removeIdToIgnore(id);
      }
    }

    if (point != null)
    {
      // Whether the id was already in the map picks the event: a new id fires objectAdded, a known
      // id fires positionChanged. Re-adding a placed device, for example, only fires
      // positionChanged.
      if (this.map.get(id) == null)
      {
        this.map.add(id, new java.awt.Point(point.x, point.y));
        fireObjectAdded(object, point);
      }
      else
      {
        this.map.add(id, new java.awt.Point(point.x, point.y));
        firePositionChanged(id, point);
      }
    }
    else
    {
      // A null point stores the id without a point and gives it the (-1,-1) layout marker.
      unplacedMap.put(id, new Point(-1, -1));

      if (this.map.get(id) == null)
      {
        this.map.add(id, null);
        fireObjectAdded(object, point);
      }
      else
      {
        this.map.add(id, null);
        firePositionChanged(id, point);
      }
    }
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#addDeviceAddRemoveListener(com.obmenix.isxc.maps.model.events.IAddRemoveObjectToMapListener)
   */
  public void addDeviceAddRemoveListener(IAddRemoveObjectToMapListener listener)
  {
    this.addRemoveFromMapListenerList.add(listener);
  }

  private void fireObjectAdded(Object object, Point point)
  {
    Object[] listeners = this.addRemoveFromMapListenerList.getListeners();

    for (Object entry : listeners)
    {
      ((IAddRemoveObjectToMapListener) entry).objectAddedToMap(object, point);
    }
  }

  private void fireObjectRemoved(String id)
  {
    Object[] listeners = this.addRemoveFromMapListenerList.getListeners();

    for (Object entry : listeners)
    {
      ((IAddRemoveObjectToMapListener) entry).objectRemoved(id);
    }
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#removeDeviceAddRemoveListener(com.obmenix.isxc.maps.model.events.IAddRemoveObjectToMapListener)
   */
  public void removeDeviceAddRemoveListener(IAddRemoveObjectToMapListener listener)
  {
    this.addRemoveFromMapListenerList.remove(listener);
  }

  private void removeIdFromMap(String id)
  {
    // Also clears the ignore mark, so after a plain removal getChildrenIds may add the id again if
    // it is still a child of the group.
    map.removeIdFromMap(id);
    map.removeIdToIgnore(id);
    unplacedMap.remove(id);
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#removeObjectFromMap(java.lang.String, boolean)
   */
  public void removeObjectFromMap(String id, boolean ignoreId)
  {
    // Listeners are told only when ignoreId is true. The ignore mark then stops addUnplacedIdToMap
    // from bringing the id back on later reconciliations.
    removeIdFromMap(id);

    if (ignoreId)
    {
      map.addIdToIgnore(id);
      fireObjectRemoved(id);
    }
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#getChildrenIds()
   */
  public Set<String> getChildrenIds()
  {
    // Reconciles the map with the current system, then returns its ids. First, ids that findItem
    // cannot resolve are dropped. For a non-root group, devices and sensors outside the group's
    // device list are dropped. Next, unknown ids other than resolvable sensors are removed.
    // Finally, missing child groups, and child devices when auto-update is on, are added unplaced.
    IDeviceService deviceService = (IDeviceService) PlatformUI
            .getWorkbench()
            .getService(
                    IDeviceService.class);

    IDeviceGroupService groupService = (IDeviceGroupService) PlatformUI
            .getWorkbench()
            .getService(
                    IDeviceGroupService.class);

    Set<String> idsInMap = map.getIdsInMap();

    // first, clean up the maps, removing any stale objects which have been removed from the system
    for (String id : idsInMap)
    {
      // findItem also returns null when a service throws IllegalArgumentException, so such ids are
      // removed too.
      Object findItem = findItem(id);

      if (findItem == null)
      {
        removeIdFromMap(id);
      }
    }
    // remove any objects which have bee removed from the system
    DeviceGroup group = (DeviceGroup) groupService.getGroups().get(this.map.getDeviceGroupId());

    if (group != null)
    {
      // get the child device groups list based on the parent id
      List<DeviceGroup> childGroups = groupService.getChildGroups(group);

      Collection<String> childGroupIds = new HashSet<String>();

      for (DeviceGroup childGroup : childGroups)
      {
        childGroupIds.add(childGroup.getId());
      }

      Collection<String> childDeviceIds = new HashSet<String>();

      // For a root group, devices are neither reconciled nor added; only child groups are.
      if (groupService.isRoot(group) == false)
      {
        // get the child devices list based on the parent id
        Collection<Device> deviceListFromGroupWithWallBotz = deviceService
                .getDeviceListFromGroup(group);
        // This filtered list is used both to collect child devices and to decide which devices and
        // sensors are stale.
        Collection<Device> deviceListFromGroup = deviceService
                .removeWallbotsPods(deviceListFromGroupWithWallBotz);

        for (Device device : deviceListFromGroup)
        {
          // get all the groups in the system which contain the specific device
          List<DeviceGroup> allUniqueGroupsContainingDevice = groupService
                  .getAllUniqueGroupsContainingDevice(device,
                          deviceService.getParentBot(device));

          for (DeviceGroup deviceGroup : allUniqueGroupsContainingDevice)
          {
            // if the device is in the device group currently being configured for the map, add the id
            // of the device to the list
            if (deviceGroup.getId().equals(group.getId()))
            {
              // add the specific device id to the list only if the device group is within the map's
              // device group
              childDeviceIds.add(device.getId());
              break;
            }
          }
        }

        // remove any stale devices or sensors which have been removed from the system
        // by checking to see if we are in the relevant sensors list...
        for (String id : idsInMap)
        {
          Object findItem = findItem(id);

          // if it's a device which is no longer a child of our device group...
          if (findItem instanceof Device)
          {
            if (deviceListFromGroup.contains((Object) findItem) == false)
            {
              // remove it
              removeIdFromMap(id);
            }
          } // if its a sensor which can no longer be found in the sensors list, remove it 
          else if (findItem instanceof Sensor)
          {
            // A sensor is removed when the device it belongs to is not in the group's device list.
            Device device = deviceService.getDevice(((Sensor) findItem).getPodId());

            if (deviceListFromGroup.contains(device) == false)
            {
              // remove it
              removeIdFromMap(id);
            }
          }
        }
      }

      // remove any sensor or device from the map whose valid id no longer can be located since it was
      // removed from the system
      idsInMap = map.getIdsInMap();

      for (String id : idsInMap)
      {
        if (id == null)
        {
          continue;
        }

        // if the object is neither a device nor a group...
        if (deviceService.getDevice(id) == null && groupService.getGroups().get(id) == null)
        {
          // sensor?
          if (id.contains(SEMI_COLON))
          {
            ISensorService sensorService = (ISensorService) PlatformUI.getWorkbench()
                    .getService(
                            ISensorService.class);

            String[] ids = id.split(SEMI_COLON);

            if (ids.length == 2)
            {
              Sensor sensor = sensorService.getSensor(ids[1], ids[0]);

              if (sensor == null)
              {
                removeIdFromMap(id);
              }
            }
          }
          else
          {
            removeIdFromMap(id);
          }
        }
      }

      // add devices and groups which can be found within the group and not already part of the map
      for (String deviceId : childDeviceIds)
      {
        // if auto-update of the map is enabled...
        if (mapService.isMapAutoUpdateEnabled())
        {
          // ... add the devices to the map
          addUnplacedIdToMap(deviceId);
        }
      }

      // add any valid device groups which are not part of our map
      for (DeviceGroup childGroup : childGroups)
      {
        String id = childGroup.getId();

        // add any device groups which are not already part of our map
        addUnplacedIdToMap(id);
      }
    }

    // Returns the map's id set as it stands after all removals and additions.
    return map.getIdsInMap();
  }

  private void addUnplacedIdToMap(String id)
  {
    // Ignored ids and ids already in the map are left alone. A new id gets no point and the
    // (-1,-1) marker, unless a real layout slot is already stored for it.
    if (map.isIgnoreId(id) == false && map.containsId(id) == false)
    {
      map.add(id, null);

      if (unplacedMap.get(id) == null || unplacedMap.get(id).equals(new Point(-1, -1)))
      {
        unplacedMap.put(id, new Point(-1, -1));
      }
    }
  }

  private Object findItem(String id)
  {
    // Lookup order is group, then device, then composite sensor id; the first hit wins.
    try
    {
      IDeviceGroupService groupService = (IDeviceGroupService) PlatformUI.getWorkbench()
              .getService(IDeviceGroupService.class);
      Object result = groupService.getGroups().get(id);

      if (result == null)
      {
        IDeviceService deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(
                IDeviceService.class);
        result = deviceService.getDevice(id);
      }

      // if it's still something else, lookup the sensor
      if (result == null)
      {
        if (id.contains(SEMI_COLON))
        {
          ISensorService sensorService = (ISensorService) PlatformUI.getWorkbench()
                  .getService(
                          ISensorService.class);

          String[] ids = id.split(SEMI_COLON);

          if (ids.length == 2)
          {
            result = sensorService.getSensor(ids[1], ids[0]);
          }
        }
      }

      return result;
    }
    catch (IllegalArgumentException e)
    {
    }

    return null;
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#clone(com.obmenix.isxc.maps.model.ICustomMapObservable)
   */
  public ICustomMapObservable clone(ICustomMapObservable cloneObservableMap)
  {
    String folderId = cloneObservableMap.getMap().getDeviceGroupId();
    // The new map is created for the source's device group; everything else is copied onto it
    // below.
    CustomMap newMap = new CustomMap(folderId, true);

    MapBackgroundImage backgroundImage = null;

    // set the data values from the original map
    if (cloneObservableMap != null)
    {
      if (cloneObservableMap.getMapBackgroundInfo() != null)
      {
        // After cloning, group id, MD5 and size are set again from the source info.
        backgroundImage = (MapBackgroundImage) cloneObservableMap.getMapBackgroundInfo()
                .clone();
        backgroundImage.setDeviceGroupId(cloneObservableMap.getMapBackgroundInfo()
                .getDeviceGroupId());
        backgroundImage.setMD5(cloneObservableMap.getMapBackgroundInfo().getMD5());
        backgroundImage.setSize(cloneObservableMap.getMapBackgroundInfo().getSize());
      }

      CustomMap cloneMap = cloneObservableMap.getMap();
      // Copies id and display settings from the source; the sensor type is copied only when the
      // source has one.
      newMap.setId(cloneMap.getId());
      newMap.setIconHeight(cloneMap.getIconHeight());
      newMap.setIconWidth(cloneMap.getIconWidth());

      if (cloneMap.getSensorType() != null)
      {
        newMap.setSensorType(cloneMap.getSensorType());
      }

      newMap.setShowLabels(cloneMap.getShowLabels());
      newMap.setShowSensorLabels(cloneMap.getShowSensorLabels(true));
      newMap.setTypeFlags(cloneMap.getTypeFlags());
      newMap.setUseLargeIcons(cloneMap.useLargeIcons());
      newMap.setLabelHorizontal(cloneMap.isLabelHorizontal());
      newMap.setBackgroundStyle(cloneMap.getBackgroundStyle());
      newMap.setIconLabelId(cloneMap.getIconLabelId());
    }

    // Copied into a new concurrent map; the constructor copies the entries once more into the new
    // object's own cache.
    Map<String, Sensor> newSensorList = new ConcurrentHashMap<String, Sensor>(
            cloneObservableMap.getSensors());

    ICustomMapObservable result = new CustomMapObservable(newMap, backgroundImage, newSensorList);
    ((CustomMapObservable) result).synchronizeMaps(newMap, null);

    result.setBackgroundImageFile(cloneObservableMap.getBackgroundImageFile());
    // Writes into its first argument, so the result's ids, points, ignore list and unplaced slots
    // become those of the source.
    clonePositions(result, cloneObservableMap);

    // get the list of auto-arranged device object ids to add them to the map as unplaced devices
    Set<String> childrenIds = cloneObservableMap.getChildrenIds();
    Collection<String> labelIds = new ArrayList<String>();

    for (String id : childrenIds)
    {
      // The label is read from this object's own map, not from cloneObservableMap.
      String label = map.getSpecificLabel(id);

      if (label != null)
      {
        labelIds.clear();
        labelIds.add(id);
        result.setSpecificLabelForItems(labelIds, label);
      }

      // save any sensor configuration selections
      result.getMap().addSensorPair(id, cloneObservableMap.getMap().getSensorId(id));
    }

    return result;
  }

  private void clonePositions(ICustomMapObservable originalMap,
          ICustomMapObservable newMap)
  {
    // Overwrites the first argument's ids with points, its ignore list and its unplaced map with
    // those of the second argument; the second is only read. Unplaced ids are copied with a null
    // point.
    Set<String> idsInMap = originalMap.getMap().getIdsInMap();

    for (String id : idsInMap)
    {
      originalMap.getMap().removeIdFromMap(id);
    }

    Set<String> newIdsInMap = newMap.getMap().getIdsInMap();

    for (String id : newIdsInMap)
    {
      originalMap.getMap().add(id, newMap.getMap().getPoint(id));
    }

    nbVarStringList originalIdsToIgnore = originalMap.getMap().getIdsToIgnore();

    if (originalIdsToIgnore != null)
    {
      for (nbVarString idToIgnore : originalIdsToIgnore)
      {
        originalMap.getMap().removeIdToIgnore(idToIgnore.getValue());
      }
    }

    nbVarStringList newIdsToIgnore = newMap.getMap().getIdsToIgnore();

    if (newIdsToIgnore != null)
    {
      for (Iterator<nbVarString> iterator = newIdsToIgnore.iterator(); iterator.hasNext();)
      {
        nbVarString idToIgnore = iterator.next();

        originalMap.getMap().addIdToIgnore(idToIgnore.getValue());
      }
    }

    // clear any auto-arranged objects
    originalMap.getAutoArrangedObjects().clear();

    // put in any new auto-arranged object positions
    originalMap.getAutoArrangedObjects().putAll(newMap.getAutoArrangedObjects());
  }

  /**
   * Two passes bring the unplaced map into line with newMap. The first adds ids that have no
   * point, resolve through findItem, are not ignored and are not yet unplaced, giving them their
   * saved slot or the marker. The second drops entries whose id left the map or now has a fixed
   * point.
   */
  private void synchronizeMaps(CustomMap newMap,
          Map<String, Point> originalAutoPlacedObjects)
  {
    // some auto-placed objects were removed from the underlying map so, update
    // the new map
    Set<String> idsInMap = newMap.getIdsInMap();

    for (String id : idsInMap)
    {
      if (newMap.getPoint(id) == null && findItem(id) != null
              && unplacedMap.containsKey(id) == false)
      {
        // Read as "not ignored"; a map with no ignore list ignores nothing.
        if (newMap.getIdsToIgnore() == null
                || (newMap.getIdsToIgnore() != null && newMap.getIdsToIgnore().contains(id) == false))
        {
          if (originalAutoPlacedObjects != null
                  && originalAutoPlacedObjects.get(id) != null)
          {
            unplacedMap.put(id, originalAutoPlacedObjects.get(id));
          }
          else
          {
            unplacedMap.put(id, new Point(-1, -1));
          }
        }
      }
    }

    Set<Map.Entry<String, Point>> entrySet = unplacedMap.entrySet();
    // Keys are collected during the scan and removed only after it ends.
    List<String> keysToRemove = new ArrayList<String>();

    for (Iterator<Map.Entry<String, Point>> iterator = entrySet.iterator(); iterator.hasNext();)
    {
      Map.Entry<String, Point> entry = iterator.next();

      // a new object was placed on the underlying map so, remove it from the unplaced map
      if (newMap.containsId(entry.getKey()) == false
              || (newMap.containsId(entry.getKey()) && newMap.getPoint(entry.getKey()) != null))
      {
        // collect the keys so, they can be removed out of sync
        keysToRemove.add(entry.getKey());
      }
    }

    // now, remove it from the unplaced map since it has been placed on the underlying map
    for (String key : keysToRemove)
    {
      unplacedMap.remove(key);
    }
  }

  public Map<String, Sensor> getLatestSensorData(String groupId)
  {
    // Builds a new map of one sensor per device id; the cache field is untouched, because this
    // local shadows it. The map stays empty when sensor labels are hidden.
    Map<String, Sensor> sensors = new ConcurrentHashMap<String, Sensor>();

    if (map.getShowSensorLabels())
    {
      List<SensorType> types = null;

      if (map.getSensorType() != null)
      {
        types = new ArrayList<SensorType>();
        types.add(map.getSensorType());
      }

      IDeviceService deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(
              IDeviceService.class);

      // Calling getChildrenIds reconciles the map with the system before sensors are resolved.
      Set<String> idsInMap = getChildrenIds();

      // first, get the sensor ids for all items in the map
      Collection<String> sensorIds = new ArrayList<String>();

      for (Iterator<String> iterator = idsInMap.iterator(); iterator.hasNext();)
      {
        String id = iterator.next();

        if (map.getSensorId(id) != null)
        {
          sensorIds.add(map.getSensorId(id));
        }
      }

      List<Device> deviceList = new ArrayList<Device>();

      for (Iterator<String> iterator = idsInMap.iterator(); iterator.hasNext();)
      {
        String id = iterator.next();

        Device deviceToAdd = deviceService.getDevice(id);

        if (deviceToAdd != null)
        {
          deviceList.add(deviceToAdd);
        }
      }

      // The service is queried only when the map has a sensor type or some device has a pinned
      // sensor; otherwise the result is empty.
      if (types != null || sensorIds.isEmpty() == false)
      {
        IDeviceSensorService deviceSensorService = (IDeviceSensorService) PlatformUI.getWorkbench()
                .getService(
                        IDeviceSensorService.class);
        Collection<Sensor> sensorsDirect = deviceSensorService.getSensorsDirect(deviceList,
                types, sensorIds);

        if (sensorsDirect != null)
        {
          for (Iterator<Sensor> iterator = sensorsDirect.iterator(); iterator.hasNext();)
          {
            Sensor sensor = iterator.next();

            // if this is a specifically configured sensor, it should match
            // the value from the published sensor
            if (map.getSensorId(sensor.getPodId()) != null
                    && map.getSensorId(sensor.getPodId()).equals(sensor.getId()))
            {
              sensors.put(sensor.getPodId(), sensor);
            }// otherwise, this is an auto-configured sensor so, we first
             // match on the sensor type
            else
            {
              SensorType sensorType = map.getSensorType();

              if (sensorType != null
                      && Sensor.getLabel(sensor).equals(sensorType.getLabel())
                      && sensor.getClassPath().equals(sensorType.getClassPath()))
              {
                // next, match that it doesn't already have a specific sensor
                // configured
                // it could be different sensor definitions but all the same
                // sensor
                if (map.getSensorId(sensor.getPodId()) == null)
                {
                  // When several sensors of the type come back for one device, the last one
                  // iterated wins.
                  sensors.put(sensor.getPodId(), sensor);
                }
              }
            }
          }
        }
      }
    }

    return sensors;
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#autoArrangeDevices()
   */
  public void autoArrangeDevices()
  {
    // Every child, placed or not, becomes unplaced with the marker. Each one fires its own
    // position event with a null point, and one layout event follows at the end.
    Set<String> idsInMap = getChildrenIds();

    for (String id : idsInMap)
    {
      moveObjectInMap(id, null);
    }

    fireMapLayoutChanged(getMap().getDeviceGroupId());
  }

  /* (non-Javadoc)
   * @see com.obmenix.isxc.maps.model.ICustomMapObservable#layout(int, org.eclipse.draw2d.geometry.Rectangle, boolean)
   */
  public void layout(int maxY, Rectangle rectangle, boolean sort)
  {
    if (sort)
    {
      // sort resets every child without a fixed point to the marker, so all of them get fresh
      // slots.
      sort();
    }

    int x = 0;
    // Rows start below the fixed icons; getHighestPoint returns 0 when there are none.
    int y = getHighestPoint();

    // Example: width 430, icon width 33, spacing 10 gives 430 / 43 = 10, minus 1 = 9. countX then
    // runs from 0 to 9, so ten icons fit per row. A result of 0 or less puts each icon on its own
    // row.
    maxXCount = rectangle.width
            / (getIconWidth() + ICON_SPACING) - 1;

    // With a positive maxY and some fixed icon present, rows start one row height below maxY
    // instead.
    if (maxY > 0 && y != 0)
    {
      y = maxY + getIconHeight() + ICON_SPACING;
    }

    int countX = 0;
    // Ids are walked in reverse sorted order.
    Collection<String> deviceIds = ((ConcurrentSkipListMap<String, Point>) unplacedMap)
            .descendingKeySet();

    for (String id : deviceIds)
    {
      // create the new point
      Point newPoint = new Point(x, y);

      // save off the old value so, if it's changed, we update
      Point oldValue = unplacedMap.get(id);

      // if the points are NOT equal... compute new position for object and
      // set using the new value for the device id
      if (newPoint.equals(oldValue) == false)
      {
        // Only objects whose slot changes are moved, so unchanged ones fire no position event.
        moveUnplacedObject(id, newPoint);
      }

      // otherwise, go back to the beginning on our X AXIS and increase the Y
      // axis... we've hit the mark
      if (countX != maxXCount && maxXCount > 0)
      {
        // Step one column right; once countX reaches maxXCount, the else branch wraps to the next
        // row.
        x = x + getIconWidth() + ICON_SPACING;

        countX++;
      }
      else
      {
        // New row: x returns to 0 and y grows by one icon height plus spacing.
        countX = 0;
        y = y + getIconHeight() + ICON_SPACING;

        x = 0;
      }
    }
  }

  //
  // retrieve the highest Y value within the current map to start the next
  // layout
  //
  private int getHighestPoint()
  {
    // Only fixed points count; unplaced slots are not looked at. Example: with icon height 32, a
    // point at y=100 sets y to 142, and a later point moves it only if its own y exceeds 142.
    Set<String> idsInMap = map.getIdsInMap();
    int y = 0;

    for (Iterator<String> iterator = idsInMap.iterator(); iterator.hasNext();)
    {
      String id = iterator.next();

      java.awt.Point point = map.getPoint(id);

      if (point != null && point.y > y)
      {
        y = point.y + getIconHeight() + ICON_SPACING;
      }
    }

    return y;
  }

  private void sort()
  {
    // Children with fixed points are untouched. Any other child loses a previous layout slot and
    // gets the marker, even if it had a slot already.
    Set<String> idsInMap = getChildrenIds();

    for (String id : idsInMap)
    {
      if (getMap().getPoint(id) == null)
      {
        unplacedMap.put(id, new Point(-1, -1));
      }
    }
  }

  public void moveUnplacedObject(String id, Point point)
  {
    // A null point stores the marker. Either way the map keeps the id without a fixed point, and
    // listeners get the point as passed.
    if (point == null)
    {
      this.unplacedMap.put(id, new Point(-1, -1));
    }
    else
    {
      this.unplacedMap.put(id, point);
    }

    this.map.add(id, null);
    firePositionChanged(id, point);
  }

  public Map<String, Point> getAutoArrangedObjects()
  {
    // Live map; clonePositions and callers change it directly.
    return this.unplacedMap;
  }

  public void placeObject(Object object, Rectangle rectangle)
  {
    // Finds a free slot for one object from the unplaced slots: it takes the largest y seen, and
    // updates x when y grows or when a larger x turns up. It then steps one slot further. No event
    // is fired and the CustomMap is not changed.
    int x = 0;
    int y = 0;
    Point testPosition = null;

    Set<Map.Entry<String, Point>> entrySet = this.unplacedMap.entrySet();

    for (Iterator<Map.Entry<String, Point>> iterator = entrySet.iterator(); iterator.hasNext();)
    {
      Map.Entry<String, Point> entry = iterator.next();

      if (entry.getValue() != null)
      {
        testPosition = entry.getValue();

        if (testPosition != null)
        {
          if (testPosition.y > y)
          {
            y = testPosition.y;
            x = testPosition.x;
          }
          else if (testPosition.x > x)
          {
            x = testPosition.x;
          }
        }
      }
    }

    // if we've not found the x or y yet, test to make sure we don't write a
    // position which currently exists...
    if (x <= 0
            && y <= 0
            && testPosition == null
            && (x == 0 && y == 0 && testPosition != null && testPosition.x == 0 && testPosition.y == 0) == false)
    {
      // ... don't modify the position
    }
    else
    {
      // otherwise, go over to the next position to avoid overwriting an
      // existing item position
      //
      // if we've reached the end of the map on our width, go back to X
      // position 0, Y + 1
      if (x + (2 * (getIconWidth() + ICON_SPACING)) >= rectangle.width)
      {
        y = y + getIconHeight() + ICON_SPACING;
        x = 0;
      }
      else
      {
        // otherwise, increment x
        x = x + getIconWidth() + ICON_SPACING;
      }
    }

    // only add the device if it has an Id
    if (object instanceof PersistentImpl)
    {
      // Only PersistentImpl objects are recorded, and a sensor is stored under its composite
      // podId;sensorId key. Any other object is silently dropped.
      if (object instanceof Sensor)
      {
        Sensor sensor = (Sensor) object;
        this.unplacedMap.put(sensor.getPodId() + SEMI_COLON + sensor.getId(), new Point(x, y));
      }
      else
      {
        this.unplacedMap.put(((PersistentImpl) object).getId(), new Point(x, y));
      }
    }
  }

  public void addUnplacedObjectToLocation(String id, Object object, Point point)
  {
    // Like addObjectToLocation, but always unplaced: the id is stored without a point and the
    // given slot or the marker is recorded. objectAdded fires even if the id was already present.
    if (object instanceof PersistentImpl)
    {
      // if it's a sensor or device, it might be the case that it has been ignored 
      if (map.isIgnoreId(id))
      {
        // remove it from the ignored list
        this.map.removeIdToIgnore(id);
      }
    }

    this.getMap().add(id, null);

    if (point == null)
    {
      this.unplacedMap.put(id, new Point(-1, -1));
    }
    else
    {
      this.unplacedMap.put(id, point);
    }

    fireObjectAdded(object, point);
  }

  public void setLatestSensorData(Map<String, Sensor> latestSensorData)
  {
    // Merges entries only: stale devices stay cached and no listener is told.
    this.sensors.putAll(latestSensorData);
  }
}
