package com.obmenix.isxc.services;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.services.internal.ForeGroundLoadingGroup;
import com.obmenix.isxc.services.internal.LoadingGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Reads the services contributed to the workbench services extension point, groups them by loading
 * key, orders each group by its dependencies and loads the groups.
 */
public class ServiceRegistryReader {

	/**
	 * Group key for services that do not load in the background. loadServices loads this group;
	 * loadBackgroundServices loads the others later.
	 */
	private final static String				FOREGROUND						= "foreground";

	/**
	 * The ID of the extension point that contributes a set of model
	 * services to the application
	 * 
	 * Should match the code in the plugin manifest file:
	 * 
	 * <extension enabledIf="true" id="services" name="Model Services"
	 * point="org.eclipse.ui.services"> <serviceFactory class=
	 * "com.obmenix.isxc.sdv.model.PDUModelServiceFactory">
	 * <service serviceClass="com.obmenix.isxc.sdv.model.IPDUModelService" /> </serviceFactory>
	 * </extension> <extension id="modeServiceHandler" point=
	 * "org.eclipse.ui.handlers"> <handler class=
	 * "com.obmenix.isxc.sdv.model.PDUModelServiceStartupHandler"
	 * commandId="com.obmenix.isxcservices.command" /> </extension>
	 * 
	 * The "point" element is the name of the extension point, so in this case
	 * "services"
	 * 
	 * The "serviceFactory" child element is for a factory of model
	 * service objects
	 * 
	 * The "service" child class attribute is the defining interface of
	 * concrete classes
	 * 
	 * The "class" attribute is for the concrete class that implements the
	 * extension point. This is wrapped and is not accessed directly, the service
	 * factory does the work of providing these services in the application
	 * 
	 */
	public static final String				MODEL_CONTRIBUTION_EXTENSION_POINT_ID			= "services";
	public static final String				SERVICE_FACTORY_CONTRIBUTION_ELEMENT			= "serviceFactory";
	public static final String				SERVICE_CLASS_ATTRIBUTE							= "serviceClass";
	public static final String				SERVICE_OBJECT_ATTRIBUTE							= "service";

	// map of service interface to service instance
	private final static Map<Class, IStartupService>	STARTUP_SERVICES	= new HashMap<Class, IStartupService>();

	/**
	 * Set at the end of loadServices. Until then, every call to getStartupServices reads the
	 * extension registry again.
	 */
	private static boolean isLoaded = false;
	/**
	 * Between loadServices and loadBackgroundServices this map holds only the background groups.
	 */
	private static Map<String, ILoadingGroup> LOADING_GROUPS;
	private ILoadingGroup foregroundLoadingGroup;

	/**
	 * Reads the contributed services, groups them by their loading key, orders
	 * each group by dependencies and loads the foreground group. The background
	 * groups are loaded later by {@link #loadBackgroundServices()}.
	 */
	public void loadServices(IProgressMonitor monitor) {
		getContributedServices();
		try {
			LOADING_GROUPS = getOrderedServices(STARTUP_SERVICES, monitor);
			// Taken out so that loadBackgroundServices iterates only the background groups.
			foregroundLoadingGroup = LOADING_GROUPS.remove(FOREGROUND);
			foregroundLoadingGroup.addListener(new IStartupServiceLifeCycleListener() {
				
				@Override
				public void modelLoadingEnd(long loadtime) {
					// ignore
				}
				
				@Override
				public void modelLoadingBegin(String taskMessage) {
					// ignore
				}
				
				@Override
				public void modelLoadIncrement(int totalWorkDone, int totalWork) {
					// ignore
				}
				
				@Override
				public void loadingGroupLoadingComplete(long loadtime) {
					// ignore
				}
				
				@Override
				public void loadingGroupLoadingBegin(String message) {
					// ignore
				}
			});
			long totalTimeStart = System.currentTimeMillis();
			foregroundLoadingGroup.load();
			long totalTimeEnd = System.currentTimeMillis();
			long milliseconds = totalTimeEnd - totalTimeStart;
			// 125000 ms gives 2 minutes 5 seconds. Leftover milliseconds are dropped.
			long minutes = (milliseconds / 1000) / 60;
			long seconds = (milliseconds / 1000) % 60;
			Logger.getInstance().logInfo("Total Foreground Loading: " + minutes + " minutes " + seconds + " seconds");
		} catch (Exception e) {
			Logger.getInstance().logError("Foreground loading failed", e);
		}		
		isLoaded = true;		
	}


	/**
	 * Must run after loadServices, which fills LOADING_GROUPS.
	 */
	public void loadBackgroundServices() {
		for (ILoadingGroup loadingGroup : LOADING_GROUPS.values()) {
			loadingGroup.load();
		}
		// Put back only after the loop, so the foreground group is not loaded a second time. From
		// here on, getLoadingGroups returns every group.
		LOADING_GROUPS.put(FOREGROUND, foregroundLoadingGroup);
	}

	public static Map<String, ILoadingGroup> getLoadingGroups() {
		return LOADING_GROUPS;
	}
	
	public static Collection<IStartupService> getStartupServices() {
		if (!isLoaded) {
			getContributedServices();
		}
		// The returned collection is a live view of the map, not a copy.
		return STARTUP_SERVICES.values();
	}

	
	/**
	 * Retrieves the contributed services from the extension registry
	 */
	private static void getContributedServices() {
		// The point is looked up under the workbench plug-in ID, so the full ID is
		// org.eclipse.ui.services.
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(PlatformUI.PLUGIN_ID, MODEL_CONTRIBUTION_EXTENSION_POINT_ID);

		IExtension[] extensions = extensionPoint.getExtensions();

		for (IExtension extension : extensions) {
			IConfigurationElement[] configElements = extension.getConfigurationElements();

			for (IConfigurationElement configElement : configElements) {
				if (configElement.getName().equals(SERVICE_FACTORY_CONTRIBUTION_ELEMENT)) {
					String modelClassName = null;

					for (IConfigurationElement childElement : configElement.getChildren()) {
						if (childElement.getName().equals(SERVICE_OBJECT_ATTRIBUTE)) {
							modelClassName = childElement.getAttribute(SERVICE_CLASS_ATTRIBUTE);

							if (modelClassName != null) {
								// The class is loaded through the contributing bundle, which is
								// where the service interface lives.
								Bundle bundle = Platform.getBundle(configElement.getContributor().getName());
								try {
									Class thisClass = bundle.loadClass(modelClassName);
									// Only services the workbench returns as an IStartupService
									// are kept. A null result or any other type is skipped.
									Object service = PlatformUI.getWorkbench().getService(thisClass);
									
									if (service instanceof IStartupService ) {
										STARTUP_SERVICES.put(thisClass, (IStartupService) service);
									}
								} catch (ClassNotFoundException e) {
									// A class the bundle cannot load is skipped.
									modelClassName = null;
								}
							}
						}
					}
				}
			}
		}
	}

	private Map<String, ILoadingGroup> getOrderedServices(Map<Class, IStartupService> values, IProgressMonitor monitor) throws ServiceNotFoundException {
		Map<String, List<Class>> serviceDependencyMap = new HashMap<String, List<Class>>();
		Set<Map.Entry<Class, IStartupService>> entrySet = values.entrySet();
		for (Map.Entry<Class, IStartupService> entry : entrySet) {
			IStartupService service = entry.getValue();
			Class key = entry.getKey();
			// Every non-background service goes into the FOREGROUND group, whatever its background
			// key is.
			String serviceKey = service.isBackgroundLoading() ? service.getBackgroundLoadingKey() : FOREGROUND;
			List<Class> serviceObjects = serviceDependencyMap.get(serviceKey);
			if (serviceObjects == null) {
				serviceObjects = new ArrayList<Class>();
				serviceDependencyMap.put(serviceKey, serviceObjects);
			}
			serviceObjects.add(key);
		}
		for (Map.Entry<String, List<Class>> entry : serviceDependencyMap.entrySet()) {
			// Each group is ordered on its own. Dependencies that cross groups are handled in
			// canAddServiceToList.
			entry.setValue(orderLists(entry.getValue(), values));
		}
		Map<String, ILoadingGroup> loadingGroups = new HashMap<String, ILoadingGroup>();
		for (Map.Entry<String, List<Class>> entry : serviceDependencyMap.entrySet()) {
			List<Class> serviceClasses = entry.getValue();
			List<IStartupService> services = new ArrayList<IStartupService>(serviceClasses.size());
			for (Class class1 : serviceClasses) {
				services.add(STARTUP_SERVICES.get(class1));
			}
			if (entry.getKey().equals(FOREGROUND)) {
				// Only the foreground group gets the progress monitor.
				loadingGroups.put(entry.getKey(), new ForeGroundLoadingGroup(entry.getKey(), services, monitor));
			} else {
				loadingGroups.put(entry.getKey(), new LoadingGroup(entry.getKey(), services));
			}
		}
		return loadingGroups;
	}

	/**
	 * Services with no loadAfter, or whose dependencies are already placed, go in the order they
	 * are first seen; the rest wait. For example, with [A, B] where A loads after B, A waits, B is
	 * placed, then A, giving [B, A].
	 */
	private List<Class> orderLists(List<Class> unordered, Map<Class, IStartupService> values) {
		Map<Class, IStartupService> waitingList = new LinkedHashMap<Class, IStartupService>();
		List<Class> orderedServiceObjects = new ArrayList<Class>();			
		for (Class item : unordered) {
			IStartupService service = values.get(item);
			// the device group service is always placed first in its group
			if (item.getCanonicalName().equals("com.obmenix.isxc.device.model.group.IDeviceGroupService")){
				orderedServiceObjects.add(0, item);
			} else if (service.loadAfter() == null) {
				orderedServiceObjects.add(item);
			} else {
				if (canAddServiceToList(service, orderedServiceObjects, values)) {
					orderedServiceObjects.add(item);
				} else {
					waitingList.put(item, service);
				}
			}
		}
		processWaitingList(orderedServiceObjects, waitingList, values);
		return orderedServiceObjects;
	}

	private void processWaitingList(List<Class> orderedServiceObjects, Map<Class, IStartupService> waitingList, Map<Class, IStartupService> values) {
		// Each pass places at least one waiting service, or none will ever be placed, so size
		// passes are enough. Services still waiting after that are left out of the order.
		int loopLimit = waitingList.size();
		for (int i = 0; i < loopLimit; i++) {
			List<Class> removeList = new ArrayList<Class>();
			Set<Map.Entry<Class, IStartupService>> entrySet2 = waitingList.entrySet();
			// The waiting map keeps its first-seen order. Removal is deferred to after the pass so
			// the map is not changed while it is being iterated.
			for (Map.Entry<Class, IStartupService> entry : entrySet2) {
				if (canAddServiceToList(entry.getValue(), orderedServiceObjects, values)) {
					orderedServiceObjects.add(entry.getKey());
					removeList.add(entry.getKey());
				}
			}
			for (Class modelObject : removeList) {
				waitingList.remove(modelObject);
			}
			if (waitingList.size() == 0) break;
		}
	}

	private boolean canAddServiceToList(IStartupService service, List<Class> serviceList, Map<Class, IStartupService> values) {
		boolean canAdd = true;
		// Callers pass only services whose loadAfter is not null.
		for (Class waitingForClass : service.loadAfter()) {
			boolean foundClass = false;
			for (Class class1 : serviceList) {
				if (class1.equals(waitingForClass)) {
					foundClass = true;
					break;
				}
			}
			if (!foundClass) {
				if (service.isBackgroundLoading()) {
						// a foreground dependency is already loaded before any background group, and
						// one of another background group loads in that group
						IStartupService s = values.get(waitingForClass);
						if (s == null || (s.isBackgroundLoading()
								&& service.getBackgroundLoadingKey().equals(s.getBackgroundLoadingKey()))) {
							canAdd = false;
							break;
						}
				} else {
					// A foreground service waits until every one of its dependencies is already in
					// its own list.
					canAdd = false;
					break;
				}
			}
		}
		return canAdd;
	}
}
