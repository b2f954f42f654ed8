package com.obmenix.isxc.maps.model.internal;

import com.obmenix.botzware.interfaces.nbVarString;
import com.obmenix.botzware.interfaces.nbVarStringList;
import com.obmenix.botzware.interfaces.nbVarVarID;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.maps.model.ICustomMapCommandFactory;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.model.events.IMapChangedListener;
import com.obmenix.isxc.maps.model.imageCache.SWTImageCache;
import com.obmenix.isxc.maps.model.internal.commands.CustomMapCommandFactory;
import com.obmenix.isxc.maps.model.internal.requesters.DeleteCustomMapRequester;
import com.obmenix.isxc.maps.model.internal.requesters.DeleteVariableRequester;
import com.obmenix.isxc.maps.model.internal.requesters.GetCustomMapModeRequester;
import com.obmenix.isxc.maps.model.internal.requesters.GetCustomMapRequester;
import com.obmenix.isxc.maps.model.internal.requesters.SetCustomMapModeRequester;
import com.obmenix.isxc.maps.model.internal.requesters.SetCustomMapRequester;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.widgetutils.DefaultNameableThreadFactory;
import com.obmenix.varlib.VarUtils;
import com.obmenix.varlib.impl.PersistentImpl;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorType;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.map.CustomMap;
import com.netbotz.model.map.MapBackgroundImage;
import com.netbotz.model.map.MapViewMode;
import com.netbotz.model.sensors.SensorEvent;
import com.netbotz.net.url.FileUploadJob;
import com.netbotz.xfer.events.CustomMapEvent;
import com.netbotz.xfer.events.ServerEvent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressService;

public class MapService extends AbstractStartupService implements EventChannelListener, IMapService, IDeviceGroupModelListener {

	/**
	 * This separates the pod id from the sensor id in sensor entry ids, as in "pod7;s3".
	 */
	private static final String SEMI_COLON = ";"; //$NON-NLS-1$

	/**
	 * Protected Map ivar, used to store mappings of an Observable Custom Map to a Folder Id.
	 */
	private final Map<String,ICustomMapObservable> mapMap = new HashMap<String, ICustomMapObservable>();

	/**
	 * Map background Image Cache
	 */
	private final SWTImageCache imageCache = new SWTImageCache();

	/**
	 * Protected List ivar, used to handle map changed listeners.
	 */
	private final List<IMapChangedListener> mapChangedListenerList = new ArrayList<IMapChangedListener>();

	/**
	 * List of Observers that are listening for group updated events.
	 */
	private final List<Observer> groupUpdatedListenerList = new ArrayList<Observer>();

	/**
	 * Factory used to create commands for setting up map objects.
	 */
	private final ICustomMapCommandFactory factory;

	/**
	 * Executor for repeatedly trying to update virtual sensors during the group updated method.
	 */
	private ScheduledExecutorService executor;

	/**
	 * The map mode that this service holds
	 */
	protected MapViewMode mapMode;

	/**
	 * Constructor
	 */
	public MapService() {
		super();
		this.factory = new CustomMapCommandFactory();
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.services.IStartupService#getTaskMessage()
	 */
	@Override
	public String getTaskMessage() {
		return Messages.loadingMaps;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.services.AbstractStartupService#loadAfter()
	 */
	@Override
	public List<Class> loadAfter() {
		// loadModel and the sensor lookups read the device and group services from the model
		// dependencies, so those must load first.
		List<Class> models = new ArrayList<Class>();
		models.add(IDeviceService.class);
		models.add(IDeviceGroupService.class);
		return models;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.services.IStartupService#loadModel()
	 */
	@Override
	public boolean loadModel() {
		// Init mapMode
		GetCustomMapModeRequester customModeReq = new GetCustomMapModeRequester(ServerConnectionData.getInstance()
				.getHost());
		customModeReq.run();
		mapMode = customModeReq.getMode();
		// Listeners, the event subscription and the executor are set up only when maps are not
		// disabled. Otherwise executor stays null.
		if (!MapViewMode.DISABLED.equals(mapMode)) {
			IDeviceGroupService groupService = (IDeviceGroupService) this.getModelDependencies().get(
					IDeviceGroupService.class);
			groupService.addDeviceGroupModelListener(this);
			// Event Channel is used to get Custom Map Events and all Sensor Events
			EventChannel.getInstance().subscribe(this);
			// Only initialize the executor if needed
			this.executor = Executors
					.newSingleThreadScheduledExecutor(new DefaultNameableThreadFactory(
							"Map View Virtual Sensor Label Executor")); //$NON-NLS-1$
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.services.IStartupService#unloadModel()
	 */
	@Override
	public void unloadModel() {
		// The executor exists only when loadModel set up the listeners and the subscription, so
		// only resources that were set up are released.
		if (this.executor != null) {
			IDeviceGroupService groupService = (IDeviceGroupService) this.getModelDependencies().get(
					IDeviceGroupService.class);
			groupService.removeDeviceGroupModelListener(this);
			// Shut down eventChannel subscription
			EventChannel.getInstance().unsubscribe(this);
			this.executor.shutdown();
		}
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.maps.model.IMapService#getReadOnlyCustomMap(java.lang.String)
	 */
	@Override
	public ICustomMapObservable getReadOnlyCustomMap(String groupId) {
		ICustomMapObservable result = null;
		result = this.mapMap.get(groupId);
		// On a cache miss the map is fetched from the server and cached. The result is null only
		// if that fetch yields null.
		if (result == null) {
			// If there is no map in the cache try to get the map from the server
			result = this.getLatestMap(groupId);
		}
		return result;
	}

	/**
	 *  Helper method for getReadOnlyCustomMap. This is called the first time a map is opened,
	 *  because one may not already exist.
	 */
	public CustomMapObservable getLatestMap(String groupId){
		// Get info about the latest version of the map
		GetCustomMapRequester req = new GetCustomMapRequester(ServerConnectionData.getInstance().getHost(), groupId);
		req.run();
		CustomMap customMap = req.getCustomMap();
		MapBackgroundImage image = req.getMapBackgroundImage();
		// Get (and store) the most recent background image
		String path = "maps/" + ServerConnectionData.getInstance().getHost().getHostString(); //$NON-NLS-1$
		String name = groupId;
		nbVarVarID groupVarId = VarUtils.makeVarID(groupId);
		if (image != null){
			// A fresh image is fetched when the server gives no MD5, or when the cached copy does
			// not match it. With no background image at all, the cached copy is removed.
			if (image.getMD5() == null || !this.imageCache.isUpToDate(path, name, image.getMD5())) {
				ImageCallable callable = new ImageCallable(req.getHost(), "nbDeviceGroupID", groupVarId); //$NON-NLS-1$
				this.imageCache.reload(path, name, callable);
			}
		}
		else{
			imageCache.remove(path, name);
		}
		// The map is keyed by its group id from here on. saveMap and the event handlers look it up
		// with getDeviceGroupId().
		customMap.setDeviceGroupId(groupId);
		CustomMapObservable customMapObservable = new CustomMapObservable (customMap, image, null);
		customMapObservable.setLatestSensorData(this.getLatestSensorData(groupId, customMapObservable));
		// From now on getReadOnlyCustomMap serves this instance without asking the server.
		this.mapMap.put(groupId, customMapObservable);
		return customMapObservable;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.maps.model.IMapService#getLatestSensorData(java.lang.String, com.obmenix.isxc.maps.model.internal.CustomMapObservable)
	 */
	@Override
	public Map<String, Sensor> getLatestSensorData(String groupId, CustomMapObservable customMapObservable) {
		Map<String, Sensor> sensors = new ConcurrentHashMap<String, Sensor>();
		CustomMap customMap = customMapObservable.getMap();
		// With sensor labels off, an empty map is returned and the server is not asked.
		if (customMap.getShowSensorLabels()) {
			List<SensorType> types = null;
			if (customMap.getSensorType() != null) {
				types = new ArrayList<SensorType>();
				types.add(customMap.getSensorType());
			}
			Map<Class<IStartupService>, IStartupService> modelDependencies = this.getModelDependencies();
			IDeviceService deviceModel = (IDeviceService) modelDependencies
					.get(IDeviceService.class);
			// Get ids of objects stored on the map
			Set<String> idsInMap = customMapObservable.getChildrenIds();
			// Get sensor Ids for pairs stored on the map
			Collection<String> sensorIds = new ArrayList<String>();
			for (String id : idsInMap) {
				if (customMap.getSensorId(id) != null) {
					sensorIds.add(customMap.getSensorId(id));
				}
			}
			List<Device> deviceList = new ArrayList<Device>();
			Device deviceToAdd = null;
			for (String mapObjectId : idsInMap) {
				deviceToAdd = deviceModel.getDevice(mapObjectId);
				if (deviceToAdd != null) {
					deviceList.add(deviceToAdd);
				}
			}
			// Sensors are requested only if the map has a sensor type filter or at least one
			// explicit pairing.
			if (types != null || !sensorIds.isEmpty()) {
				IDeviceSensorService deviceSensorService = (IDeviceSensorService) PlatformUI.getWorkbench()
						.getService(IDeviceSensorService.class);
				// Get (and store) sensor values
				Collection<Sensor> directSensors = deviceSensorService.getSensorsDirect(deviceList, types, sensorIds);
				if (directSensors != null) {
					for (Sensor sensor : directSensors) {
						// An explicit pairing for the pod wins. A sensor that matches only by type
						// is used only for pods without a pairing. Results are keyed by pod id, so
						// a later match for the same pod replaces an earlier one.
						if (customMap.getSensorId(sensor.getPodId()) != null
								&& customMap.getSensorId(sensor.getPodId()).equals(sensor.getId())) {
							sensors.put(sensor.getPodId(), sensor);
						}
						else {
							// Get the map sensor Type
							SensorType sensorType = customMap.getSensorType();
							if (sensorType != null && Sensor.getLabel(sensor).equals(sensorType.getLabel())
									&& sensor.getClassPath().equals(sensorType.getClassPath())
									&& customMap.getSensorId(sensor.getPodId()) == null) {
								sensors.put(sensor.getPodId(), sensor);
							}
						}
					}
				}
			}
		}
		return sensors;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.maps.model.IMapService#getLatestMapBackground(java.lang.String)
	 */
	@Override
	public MapBackgroundImage getLatestMapBackground(String groupId) {
		MapBackgroundImage result = null;
		ICustomMapObservable latestMap = getReadOnlyCustomMap(groupId);
		// This may start a server fetch when the map is not cached yet.
		if (latestMap != null)
			result = latestMap.getMapBackgroundInfo();
		return result;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.maps.model.IMapService#createBackgroundImage(java.lang.String)
	 */
	@Override
	public Image createBackgroundImage(String groupId) {
		// Get Image
		Image result = null;
		String path = "maps/" + ServerConnectionData.getInstance().getHost().getHostString(); //$NON-NLS-1$
		String name = groupId;
		if (this.imageCache.exists(path, name)) {
			ImageDescriptor imageDescriptor = this.imageCache.get(path, name);
			if (imageDescriptor != null) {
				// The caller owns the returned Image and must dispose it. The result is null when
				// nothing is cached for this group.
				result = new Image(Display.getCurrent(), imageDescriptor.getImageData());
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.maps.model.IMapService#getEditableCustomMap(java.lang.String)
	 */
	@Override
	public ICustomMapObservable getEditableCustomMap(String folderId) {
		ICustomMapObservable cloneObservableMap = this.getReadOnlyCustomMap(folderId);
		ICustomMapObservable result = cloneObservableMap.clone(cloneObservableMap);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.maps.model.IMapService#saveMap(com.obmenix.isxc.maps.model.ICustomMapObservable)
	 */
	@Override
	public void saveMap(ICustomMapObservable customMapObservable) {
		CustomMap customMap = customMapObservable.getMap();
		ICustomMapObservable oldMap = this.mapMap.get(customMap.getDeviceGroupId());
		MapBackgroundImage oldBackgroundInfo = getLatestMapBackground(customMap.getDeviceGroupId());
		/* We need to remove the image if the user changes from custom image style (2) to a different style.
		 * We also need to remove it if the user changes the image file.
		 */
		if ((oldBackgroundInfo != null && oldBackgroundInfo.getId() != null) 
				&& ((oldMap.getBackgroundStyle() == 2 && customMapObservable.getBackgroundStyle() != 2)
				|| (oldMap.getBackgroundStyle() == 2 && customMapObservable.getBackgroundStyle() == 2
				&& customMapObservable.getBackgroundImageFile() != null))){
			// The old image is removed before the new one is uploaded, and its cache entry is
			// dropped so the old bitmap is not shown again.
			removeMapBackgroundImageFromServer(oldBackgroundInfo);
			imageCache.remove("maps/" + ServerConnectionData.getInstance().getHost().getHostString(), customMapObservable.getMap().getDeviceGroupId()); //$NON-NLS-1$
		}
		// Upload the background image whenever an image file is selected
		if (customMapObservable.getBackgroundImageFile() != null){
			// The upload always sends the file bytes. It also sends the existing image id when
			// background info is present.
			uploadBackgroundInfo(customMapObservable.getMapBackgroundInfo(), true, customMapObservable.getBackgroundStyle(), customMapObservable.getBackgroundImageFile(), customMapObservable.getMap().getDeviceGroupId());
		}
		// The map itself is saved last, after any image removal and upload have finished.
		SetCustomMapRequester req = new SetCustomMapRequester(ServerConnectionData.getInstance().getHost(), customMap);
		req.run();
	}

	/**
	 *  Helper method for saveMap(). 
	 *  Uploads a nbMapBackgroundImage.
	 */
	private void uploadBackgroundInfo(MapBackgroundImage backgroundInfo, boolean bytes, int backgroundStyle, File selectedFile, String deviceGroupId) {
		try {
			FileUploadJob upload = new FileUploadJob(ServerConnectionData.getInstance().getHost().createURL(
					"/nbc/image/create")); //$NON-NLS-1$
			upload
			.setUser(ServerConnectionData.getInstance().getUser().getUsername());
			upload
			.setPassword(ServerConnectionData.getInstance().getUser().getPassword());
			if (backgroundInfo != null)
				upload.add("id", backgroundInfo.getId()); //$NON-NLS-1$
			upload.add("classpath", "/nbImage/nbMapBackgroundImage"); //$NON-NLS-1$ //$NON-NLS-2$
			upload.add("style", Integer.toString(backgroundStyle)); //$NON-NLS-1$
			upload.add("deviceGroupId", deviceGroupId);
			if (bytes) {
				upload.add("bytes", selectedFile); //$NON-NLS-1$
			}
			upload.run();
			// Wait until the upload has finished
			while (!upload.isDone()) {
				try {
					Thread.sleep(500);
				}
				catch (InterruptedException e) {
				}
			}
		}
		catch (MalformedURLException e) {
		}
	}

	@Override
	public void deleteMap(String mapId) {
		CustomMap mapToBeDeleted = null;
		String associatedObjectId = null;
		Set<Map.Entry<String, ICustomMapObservable>> entrySet = this.mapMap.entrySet();
		for (Map.Entry<String, ICustomMapObservable> entry : entrySet) {
			if (entry.getValue().getMap().getId().equals(mapId)) {
				mapToBeDeleted = entry.getValue().getMap();
				associatedObjectId = entry.getKey();
				break;
			}
		}
		if (mapToBeDeleted != null) {
			DeleteCustomMapRequester deleteRequester = new DeleteCustomMapRequester(ServerConnectionData.getInstance().getHost(), mapToBeDeleted);
			deleteRequester.run();
			this.mapMap.remove(associatedObjectId);
		}
	}

	/**
	 * Helper method for removing images. Used before upload another image and for deleting images.
	 */
	private void removeMapBackgroundImageFromServer(MapBackgroundImage backgroundInfo) {
		DeleteVariableRequester delete = new DeleteVariableRequester(ServerConnectionData.getInstance().getHost(), backgroundInfo);
		delete.run();
	}

	/**
	 * Handle CustomMapEvent from the EventChannel.
	 * @param event CustomMapEvent to handle
	 */
	private void handleEventChannel(CustomMapEvent event) {
		final String newMD5 = event.getMapBackgroundImageMD5();
		final CustomMap newCustomMap = event.getCustomMap();
		final ICustomMapObservable currentMap = this.mapMap.get(newCustomMap.getDeviceGroupId());
		// After a DELETE the cache entry for the matching map id is removed. If it was cached
		// under this group id, the UI runnable below finds no read-only map and does nothing.
		if (ServerEvent.EventType.DELETE.equals(event.getEventType())) {
			Set<Map.Entry<String, ICustomMapObservable>> entrySet = this.mapMap.entrySet();
			String removeKey = null;
			for (Map.Entry<String, ICustomMapObservable> entry : entrySet) {
				if (entry.getValue().getMap().getId().equals(newCustomMap.getId())) {
					removeKey = entry.getKey();
					break;
				}
			}
			if (removeKey != null) {
				this.mapMap.remove(removeKey);
			}
		}
		if (currentMap != null) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (PlatformUI.isWorkbenchRunning()) {
						String path = "maps/" + ServerConnectionData.getInstance().getHost().getHostString(); //$NON-NLS-1$
						// The cache is read again on the UI thread, because it may have changed
						// since the event arrived.
						ICustomMapObservable readOnlyObservable = MapService.this.mapMap.get(newCustomMap.getDeviceGroupId());
						if (readOnlyObservable != null) {
							/* Event Channel only tells us what the latest CustomMap is
							 * We look up the associated image and retrieve the new version now
							 * if the md5sums do not match
							 * Also, clear out the image if the event has no background image MD5.
							 */
							if (newMD5 == null) {
								MapService.this.imageCache.remove(path, newCustomMap.getDeviceGroupId());
								currentMap.setMapBackground(null);
								currentMap.setBackgroundImageFile(null);
							}
							else {
								if (currentMap.getMapBackgroundInfo() == null || (!newMD5.equals(currentMap.getMapBackgroundInfo().getMD5()))) {
									currentMap.setMapBackground(retrieveLatestBackgroundImageFromServer(newCustomMap.getDeviceGroupId()));
								}
								readOnlyObservable.setMapBackground(retrieveLatestBackgroundImageFromServer(newCustomMap.getDeviceGroupId()));
							}
							// Child ids are taken before setMap replaces the map. They are needed
							// afterwards to restore the sensor pairings.
							Set<String> childrenIds = readOnlyObservable.getChildrenIds();
							readOnlyObservable.setMap(newCustomMap, readOnlyObservable.getAutoArrangedObjects());
							// Restore the added objects to ignore to the object that we just set
							nbVarStringList idsToIgnore = newCustomMap.getIdsToIgnore();
							if (idsToIgnore != null && !idsToIgnore.isEmpty()) {
								Iterator<nbVarString> iterator = idsToIgnore.iterator();
								while (iterator.hasNext()) {
									nbVarString ignoreId = iterator.next();
									readOnlyObservable.getMap().addIdToIgnore(ignoreId.getValue());
								}
							}
							// Restore any sensor pairings
							for (final String childId : childrenIds) {
								String sensorId = newCustomMap.getSensorId(childId);
								if (sensorId != null) {
									readOnlyObservable.getMap().addSensorPair(childId, sensorId);
								}
							}
							// Need to fire another event to notify all Views that the map must be updated
							fireMapChangedEvent(newCustomMap.getDeviceGroupId());
						}
					}
				}
			});
		}
	}

	/**
	 * Helper method for handling CustomMapEvents from the EventChannel. Retrieves the latest
	 * background image of the map and refreshes the image cache.
	 */
	private MapBackgroundImage retrieveLatestBackgroundImageFromServer(String folderId) {
		// Get info about the latest version of the map
		GetCustomMapRequester req = new GetCustomMapRequester(ServerConnectionData.getInstance().getHost(), folderId);
		req.run();
		MapBackgroundImage image = req.getMapBackgroundImage();
		if (image == null){
			this.imageCache.remove("maps/" + ServerConnectionData.getInstance().getHost().getHostString(), folderId); //$NON-NLS-1$
			return null;
		}
		// Get (and store) the most recent background image
		String path = "maps/" + ServerConnectionData.getInstance().getHost().getHostString(); //$NON-NLS-1$
		nbVarVarID groupVarId = VarUtils.makeVarID(folderId);
		if (image.getMD5() == null || !this.imageCache.isUpToDate(path, folderId, image.getMD5())) {
			ImageCallable callable = new ImageCallable(req.getHost(), "nbDeviceGroupID", groupVarId); //$NON-NLS-1$
			this.imageCache.reload(path, folderId, callable);
		}
		return image;
	}

	private void handleEventChannel(SensorEvent event) {
		final Collection<ICustomMapObservable> values = this.mapMap.values();
		if (values != null) {
			// Both lists are fields rebuilt for every sensor event. The UI runnable below reads
			// copies of them taken before it is queued.
			this.updateSensorList.clear();
			this.updateDeviceList.clear();
			Collection<Sensor> deletedSensors = event.getDeletedSensors();
			for (ICustomMapObservable map : values) {
				// Handle the case where paired sensors have been removed from the server
				if (deletedSensors != null) {
					boolean removedASensor = false;
					Set<String> childrenIds = map.getChildrenIds();
					for (Sensor deletedSensor : deletedSensors) {
						// Sensor entries on a map are keyed as podId;sensorId. A deleted sensor s3
						// on pod pod7 therefore matches the child id "pod7;s3".
						String childId = deletedSensor.getPodId() + SEMI_COLON + deletedSensor.getId();
						if (childrenIds.contains(childId)) {
							map.removeObjectFromMap(childId, false);
							removedASensor = true;
						}
					}
					if (removedASensor) {
						// Ensure that the map is saved as soon as the sensor is deleted.
						saveMap(map);
					}
				}
				Iterable<String> deviceIds = event.getDeviceIds();
				Map<String, Sensor> sensors = map.getSensors();
				for (String deviceId : deviceIds) {
					if (sensors.get(deviceId) != null) {
						IDeviceService deviceModel = (IDeviceService) this.getModelDependencies().get(
								IDeviceService.class);
						if (deviceModel.getDeviceMap().get(deviceId) != null) {
							this.updateDeviceList.add(deviceModel.getDeviceMap().get(deviceId));
							this.updateSensorList.add(sensors.get(deviceId).getId());
						}
					}
				}
			}
			// If there is a virtual sensor we must get live updates from the server
			if (!updateDeviceList.isEmpty()) {
				try {
					final IDeviceSensorService deviceSensorService = (IDeviceSensorService) PlatformUI.getWorkbench()
							.getService(IDeviceSensorService.class);
					if (deviceSensorService != null) {
						final List<Device> devicesToUpdate = new ArrayList<Device>(updateDeviceList);
						final List<String> sensorsToUpdate = new ArrayList<String>(updateSensorList);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (PlatformUI.isWorkbenchRunning()) {
									// Get the sensors that have been changed (note: true will get just the changed sensors)
									Collection<Sensor> reqSensors = deviceSensorService.getSensorsDirect(
											devicesToUpdate, sensorsToUpdate, true);
									// update the appropriate maps with the returned sensors
									for (ICustomMapObservable map : values) {
										Collection<Sensor> mapSensors = map.getSensors().values();
										for (Sensor mapSensor : mapSensors) {
											for (Sensor sensor : reqSensors) {
												// Sensors are matched by sensor id, but the map is
												// notified under the pod id of the sensor it already
												// holds.
												if (mapSensor.getId().equals(sensor.getId())) {
													((CustomMapObservable) map).notifySensorsChanged(mapSensor
															.getPodId(), sensor);
												}
											}
										}
									}
								}
							}
						});
					}
					// ignore any exceptions here
				}
				catch (Exception e) {
				}
			}
		}
	}

	private final List<String> updateSensorList = new ArrayList<String>();
	private final List<Device> updateDeviceList = new ArrayList<Device>();

	/**
	 * Notifies all map changed listeners that the map of the given group has changed.
	 * @param id id of the group whose map changed
	 */
	private void fireMapChangedEvent(String id) {
		for (IMapChangedListener listener : this.mapChangedListenerList) {
			listener.mapChanged(id);
		}
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.maps.model.IMapService#addMapChangedListener(com.obmenix.isxc.maps.model.events.IMapChangedListener)
	 */
	@Override
	public void addMapChangedListener(IMapChangedListener listener) {
		// Map listeners are added at most once. Group updated observers are not checked, so one
		// added twice is notified twice.
		if (!this.mapChangedListenerList.contains(listener)) {
			this.mapChangedListenerList.add(listener);
		}
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.maps.model.IMapService#removeMapChangedListener(com.obmenix.isxc.maps.model.events.IMapChangedListener)
	 */
	@Override
	public void removeMapChangedListener(IMapChangedListener listener) {
		this.mapChangedListenerList.remove(listener);
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.maps.model.IMapService#addGroupUpdatedListener(java.util.Observer)
	 */
	@Override
	public void addGroupUpdatedListener(Observer o) {
		this.groupUpdatedListenerList.add(o);
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.maps.model.IMapService#removeGroupUpdatedListener(java.util.Observer)
	 */
	@Override
	public void removeGroupUpdatedListener(Observer o) {
		this.groupUpdatedListenerList.remove(o);
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.maps.model.IMapService#getCommandFactory()
	 */
	@Override
	public ICustomMapCommandFactory getCommandFactory() {
		return factory;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.device.model.group.IDeviceGroupModelListener#deviceGroupAdded(com.obmenix.varlib.model.devices.DeviceGroup)
	 */
	public void deviceGroupAdded(DeviceGroup group) {
		// Do nothing for now
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.device.model.group.IDeviceGroupModelListener#deviceGroupRemoved(com.obmenix.varlib.model.devices.DeviceGroup)
	 */
	public void deviceGroupRemoved(DeviceGroup group) {
		// Removing a group also removes its cached map and the map stored on the server.
		ICustomMapObservable groupMap = this.mapMap.get(group.getId());
		if (groupMap != null) {
			deleteMap(groupMap.getMap().getId());
		}
	}

	// This is a convenience method for checking of the MapMode is set to Default
	@Override
	public boolean isMapAutoUpdateEnabled() {
		// True only for DEFAULT; every other mode, including null, gives false.
		return (this.mapMode == MapViewMode.DEFAULT) ? true : false; // $JL-BOOLEAN$
	}

	// Gets the MapViewMode for this server
	@Override
	public MapViewMode getMapMode() {
		return this.mapMode;
	}

	// Sets the MapViewMode on the server
	@Override
	public void setMapMode(MapViewMode newMode) {
		SetCustomMapModeRequester req = new SetCustomMapModeRequester(ServerConnectionData.getInstance().getHost(),
				newMode);
		req.run();
		if (req.isSuccess()) {
			if (newMode != this.mapMode) {
				this.mapMode = newMode;
			}
		}
	}

	public void deviceGroupUpdated(final DeviceGroup group, final Collection<String> devicesAdded,
			final Collection<String> devicesRemoved) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Need to check if PlatformUI is closed
				if (PlatformUI.isWorkbenchRunning()) {
					// Return if MapViewMode is not set to Default
					if (!MapService.this.isMapAutoUpdateEnabled()) {
						return;
					}
					ICustomMapObservable readOnlyCustomMap = getReadOnlyCustomMap(group.getId());
					if (readOnlyCustomMap != null) {
						CustomMap map = readOnlyCustomMap.getMap();
						Set<String> mapIds = map.getIdsInMap();
						boolean hasChanged = false;

						/* Check to see if the map is still up to date w.r.t. the server
						 * 1) If the device does not exist (other user deleted) remove it from map
						 */
						Set<String> idsInMap = readOnlyCustomMap.getMap().getIdsInMap();
						// First pass: anything on the map that no longer resolves to a group,
						// device or sensor is dropped.
						for (String objectId : idsInMap) {
							Object findItem = MapService.this.findItem(objectId);
							if (findItem == null) {
								readOnlyCustomMap.removeObjectFromMap(objectId, false);
								hasChanged = true;
							}
						}
						// Now check to see if the group has changed
						// 1) device removed
						// 2) device added
						IDeviceService deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(
								IDeviceService.class);
						IDeviceGroupService groupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(
								IDeviceGroupService.class);
						// remove devices that have been removed from the group
						Set<String> deviceIds = group.getDeviceIds();
						// If group is root, all devices are in it
						if (!groupService.isRoot(group)) {
							for (String objectId : idsInMap) {
								if (!deviceIds.contains(objectId)) {
									// Only plain devices are pruned for leaving the group. Nested
									// groups and sensor entries stay on the map.
									if (!(MapService.this.findItem(objectId) instanceof DeviceGroup)
											&& !(MapService.this.findItem(objectId) instanceof Sensor)) {
										readOnlyCustomMap.removeObjectFromMap(objectId, false);
										hasChanged = true;
									}
								}
							}
						}

						// If group is root, all devices are in it
						if (!groupService.isRoot(group)) {
							// Wallbotz pods are taken out of the list before the membership check.
							Collection<Device> deviceListFromGroupWithWallBotz = deviceService
									.getDeviceListFromGroup(group);
							Collection<Device> deviceListFromGroup = deviceService
									.removeWallbotsPods(deviceListFromGroupWithWallBotz);
							for (Device device : deviceListFromGroup) {
								boolean hasGroup = false;
								List<DeviceGroup> allUniqueGroupsContainingDevice = groupService
										.getAllUniqueGroupsContainingDevice(device, deviceService.getParentBot(device));
								for (DeviceGroup deviceGroup : allUniqueGroupsContainingDevice) {
									// A device is kept if one of its groups is this group, or if
									// it is already among the ids on the map.
									if (deviceGroup.getId().equals(group.getId()) || mapIds.contains(device.getId())) {
										hasGroup = true;
										break;
									}
								}
								if (!hasGroup) {
									readOnlyCustomMap.removeObjectFromMap(device.getId(), false);
									hasChanged = true;
								}
							}
						}
						// The map is saved and observers are told when something was pruned here.
						// This also happens when the server reported removed devices, even if
						// nothing was pruned locally.
						if (hasChanged || (devicesRemoved != null && !devicesRemoved.isEmpty())) {
							MapService.this.saveMap(readOnlyCustomMap);
							for (Observer o : MapService.this.groupUpdatedListenerList) {
								o.update(null, group);
							}
						}
						// Now do we need to update a VirtualSensor
						if (devicesAdded != null && !devicesAdded.isEmpty()) {
							final ISensorService sensorService = (ISensorService) PlatformUI.getWorkbench().getService(
									ISensorService.class);
							final IDeviceHelperService deviceHelperService = (IDeviceHelperService) PlatformUI
									.getWorkbench().getService(IDeviceHelperService.class);
							// We know a device has been added and may need to get a sensor
							for (final String deviceId : devicesAdded) {
								Runnable task = new Runnable() {
									@Override
									public void run() {
										Device device = deviceService.getDevice(deviceId);
										/* Get the new device
										 * 1) Is it a virtual device
										 * 2) if yes then is it in a group containing this map's group
										 * If yes, then assign its first Sensor
										 * The task stops repeating by throwing once the device is found
										 */
										if (device != null && deviceHelperService.isVirtualDevice(device)) {
											List<DeviceGroup> allUniqueGroupsContainingDevice = groupService
													.getAllUniqueGroupsContainingDevice(device, deviceService
															.getParentBot(device));
											// The device's sensor is assigned only if one of its
											// groups equals this map's group.
											if (allUniqueGroupsContainingDevice.contains(group)) {
												final Collection<Sensor> sensors = sensorService.getSensors(device);
												if (!sensors.isEmpty()) {
													// This runs on the executor thread, so the
													// observable is changed on the UI thread with
													// syncExec. The save and the observer calls below
													// run only after that change has finished.
													Display.getDefault().syncExec(new Runnable() {
														@Override
														public void run() {
															readOnlyCustomMap.setSensorLabelsEnabled(true);
															readOnlyCustomMap.setSensorTypeForDevice(deviceId, sensors
																	.iterator().next());
														}
													});
													MapService.this.saveMap(readOnlyCustomMap);
													for (Observer o : MapService.this.groupUpdatedListenerList) {
														o.update(null, group);
													}
												}
											}
											// Throwing is the only way this task stops repeating.
											// It is reached once a virtual device has been found,
											// whether or not a sensor was assigned.
											throw new RuntimeException();
										}
										else if (device != null && !deviceHelperService.isVirtualDevice(device)) {
											// A device that exists but is not virtual needs no
											// sensor, so the task stops here too. A device that is
											// still null falls through without throwing and is
											// retried one second later.
											throw new RuntimeException();
										}
									}
								};
								// Each added device gets its own task that runs at once and then
								// every 1000 ms. A periodic task on a ScheduledExecutorService
								// stops only when it throws, so the task keeps polling until the
								// device exists. If the device never appears, it polls until the
								// executor is shut down in unloadModel. The executor has a single
								// thread, so these tasks never overlap.
								MapService.this.executor.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Helper method for updating the mapObjects
	 */
	private Object findItem(String id) {
		try {
			IDeviceGroupService groupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(
					IDeviceGroupService.class);
			// Ids resolve in a fixed order: groups first, then devices, then sensor entries of the
			// form "podId;sensorId". An IllegalArgumentException from any service yields null.
			// Callers treat null as "no longer exists", so the object is removed from the map.
			Object result = groupService.getGroups().get(id);
			if (result == null) {
				IDeviceService deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(
						IDeviceService.class);
				result = deviceService.getDevice(id);
			}
			if (result == null) {
				if (id.contains(SEMI_COLON)) {
					ISensorService sensorService = (ISensorService) PlatformUI.getWorkbench().getService(
							ISensorService.class);
					String[] ids = id.split(SEMI_COLON);
					// Only ids with exactly two parts are sensor entries. "pod7;s3" becomes
					// getSensor("s3", "pod7"), while "a;b;c" resolves to null.
					if (ids.length == 2) {
						result = sensorService.getSensor(ids[1], ids[0]);
					}
				}
			}
			return result;
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.maps.model.IMapService#addObjectsToMap(com.obmenix.isxc.maps.model.ICustomMapObservable, java.util.Collection, org.eclipse.ui.part.ViewPart)
	 */
	@Override
	public void addObjectsToMap(final ICustomMapObservable customMap, final Collection<PersistentImpl> mapObjectList,
			final ViewPart mapView) {
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();
		try {
			// Passing false, false makes the progress service run this in the UI thread, with no
			// cancel button.
			progress.run(false, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.addBackToMapDialogTitle, IProgressMonitor.UNKNOWN);
					// Create a command for adding the object to the map
					Command addObjectToMapCommand = MapService.this.getCommandFactory().addObjectToMap(customMap, null,
							mapObjectList);
					if (mapView != null) {
						// Try to get the command stack so we can undo it
						CommandStack commandStack = (CommandStack) mapView.getAdapter(CommandStack.class);
						// The command runs only through the view's command stack, so it can be
						// undone. Without a view or a stack, nothing is added.
						if (commandStack != null) {
							commandStack.execute(addObjectToMapCommand);
						}
					}
					monitor.done();
				}
			});
		}
		catch (Exception e) {
		}
	}
}
