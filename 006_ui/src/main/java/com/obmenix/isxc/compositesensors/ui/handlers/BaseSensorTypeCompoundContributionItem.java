/*
 * Base for dynamic menus that list sensor types as commands and enable each one only when the
 * relevant devices have sensors of that type. The constructor first calls the subclass's
 * setupCommands to fill commandToSensorMap, then reads the parameter id and looks up the device
 * and sensor services. Each time the menu is filled, getContributionItems resolves a selection and
 * passes it to the subclass's generateMenuList. Entries then call isEnabled, which expands
 * selected groups, devices and bots into devices and calls isSensorTypeSupported. While sensors
 * are not yet loaded, isEnabled reports enabled instead.
 */
package com.obmenix.isxc.compositesensors.ui.handlers;

import com.obmenix.isxc.compositesensors.ui.CompositeSensorsView;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;

public abstract class BaseSensorTypeCompoundContributionItem extends
		CompoundContributionItem {

	/**
	 * Default key for passing the sensor classpath to the command; subclasses can supply another
	 * key through getParamId.
	 */
	public static final String PARAM_ID = "com.obmenix.isxc.compositesensors.ui.commands.parameter.classpath";

	public static final String TYPE_ID = "com.obmenix.isxc.compositesensors.ui.commands.parameter.type";

	/**
	 * Sensor ids ending with this suffix are treated as battery temperatures and left out of the
	 * temperature check.
	 */
	public static final String BATT_TEMP_FILTER = "BATT_TEMP";

	/**
	 * Device service
	 * 
	 */
	protected IDeviceService deviceService;

	/**
	 * Sensor service
	 * 
	 */
	protected ISensorService sensorService;

	/**
	 * Maps each command id to its sensor filter and is filled by setupCommands; getCommands and
	 * getClasspath read it, and its iteration order decides the menu order.
	 */
	protected Map<String, SensorTypeFilter.IFilter> commandToSensorMap;

	protected static final String BASE_COMMAND_ID = "com.obmenix.isxc.compositesensors.ui.commands.";

	protected String paramId;

	/**
	 * setupCommands runs here, before a subclass's own instance field initializers, so an override
	 * can rely only on static state and inherited fields.
	 */
	public BaseSensorTypeCompoundContributionItem() {
		super();
		setupCommands();
		paramId = getParamId();
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		sensorService = (ISensorService) PlatformUI.getWorkbench().getService(ISensorService.class);
	}

	protected String getParamId() {
		return PARAM_ID;
	}

	protected abstract void setupCommands();

	protected abstract List<IContributionItem> generateMenuList(StructuredSelection ss);

	protected IContributionItem[] getContributionItems() { // build the
															// contribution
															// items list here
		StructuredSelection ss = getSelection();

		List<IContributionItem> list = generateMenuList(ss);

		return list.toArray(new IContributionItem[0]);

	}

	protected StructuredSelection getSelection() {
		IWorkbenchPart vp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService()
				.getActivePart();
		StructuredSelection ss = (StructuredSelection) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getSelectionService().getSelection();
		// The root device group is used when nothing is selected or when the composite sensors
		// view is active, so the menu then covers all devices.
		if (ss == null || ss.isEmpty() || vp instanceof CompositeSensorsView) {
			IDeviceGroupService groupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(
					IDeviceGroupService.class);
			ss = new StructuredSelection(groupService.getRoot());
		}
		return ss;
	}

	public static boolean isSensorTypeSupported(Collection<Device> devices, String classpath) {

		boolean retValue = true;
		ISensorService sensorService = (ISensorService) PlatformUI.getWorkbench().getService(ISensorService.class);
		IDeviceService deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);

		// Temperature is checked only against devices that own at least one temperature sensor
		// whose id doesn't end in BATT_TEMP. For example, sensor s1 ending in BATT_TEMP on device
		// A and sensor s2 on device B leave only B in the set passed to the sensor service.
		if (classpath.equals(SensorTypeFilter.Filter.TEMPERATURE.getClassPath())) {

			Collection<String> devs = new ArrayList<String>();
			for (Device d : devices) {
				devs.add(d.getId());
			}

			Collection<Device> nonRedundantDevices = new HashSet<Device>();

			Collection<String> battTemps = new ArrayList<String>();
			Collection<String> sensors = sensorService.getSensorIds(devs, classpath, true);

			Iterator<String> iter = sensors.iterator();
			while (iter.hasNext()) {
				String sId = iter.next();
				if (sId.endsWith(BATT_TEMP_FILTER)) {
					battTemps.add(sId);
					// Don't add the battery temps to the list of non-redundant
					// sensors
					iter.remove();
				} else {
					String dId = sensorService.getDeviceId(sId);
					Device d = deviceService.getDevice(dId);
					nonRedundantDevices.add(d);
				}
			}

			if (battTemps.isEmpty() || !classpath.equals(SensorTypeFilter.GenericFilter.OTHER_NUMERIC.getClassPath())) {
				// If there's no battery temps or the filter isn't other numeric
				// just use the check on the
				// non-redundant list
				retValue = sensorService.isSensorTypeSupported(nonRedundantDevices, classpath);
			} else {
				// handle batteries
				retValue = true;
			}

		} else {
			// Any other classpath is checked against the devices exactly as given.
			retValue = sensorService.isSensorTypeSupported(devices, classpath);
		}
		return retValue;

	}

	/**
	 * Returns a fixed-size list of the map's keys in iteration order; subclasses index their label
	 * arrays by position in this list.
	 */
	public List<Object> getCommands() {
		return Arrays.asList(commandToSensorMap.keySet().toArray());
	}

	/**
	 * A command id that isn't in the map makes get return null, and this call then throws a
	 * NullPointerException.
	 */
	public String getClasspath(String commandId, int order) {

		return commandToSensorMap.get(commandId).getClassPath();
	}

	public boolean isEnabled(List selectedObjects, String classPath) {
		return testForSensorTypeSupport(selectedObjects, classPath);
	}

	public boolean testForSensorTypeSupport(Object receiver, String classpath) {

		boolean retValue = false;

		// Returns true as soon as one selected object yields support; a receiver that isn't a
		// List, or an empty list, gives false.
		if (receiver instanceof List<?>) {
			Object[] oa = ((List<?>) receiver).toArray();

			for (int i = 0; i < oa.length; i++) {
				Object object = oa[i];
				Collection<Device> devices = new ArrayList<Device>();

				if (object instanceof DeviceGroup) {
					devices.addAll(getDevicesFromSelection(new StructuredSelection(object)));
				} else if (object instanceof Device) {

					// A device counts only if the device service still returns it for its id, and
					// a Bot also brings in its children.
					if (deviceService.getDevice(((Device) object).getId()) != null) {
						Device dev = (Device) object;
						devices.add(dev);
						if (dev instanceof Bot) {
							devices.addAll(deviceService.getChildren((Bot) dev));
						}
					}
				}
				if (sensorService.isLoaded()) {
					retValue = isSensorTypeSupported(devices, classpath);
				} else {
					// While sensors are not loaded the entry stays enabled, and because this sets
					// true the loop returns at the first object.
					retValue = true;
				}
				if (retValue) {
					// break out of the loop
					// because we found at least one sensor
					return retValue;
				}
			}
		}
		return retValue;
	}

	/**
	 * Collects the devices in the selection, expanding device groups into
	 * their devices.
	 * 
	 * @param ss
	 *            the structured selection
	 * @return the list of devices
	 */
	public Collection<Device> getDevicesFromSelection(StructuredSelection ss) {

		IDeviceService deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		// A HashSet, so a device reached through two selected groups appears only once.
		Collection<Device> devs = new HashSet<Device>();
		for (Object object : ss.toList()) {
			if (object instanceof DeviceGroup) {
				DeviceGroup dg = (DeviceGroup) object;
				devs.addAll(deviceService.getDeviceListFromGroup(dg));
			} else if (object instanceof Device) {
				Device devo = (Device) object;
				devs.add(devo);
			}
		}
		return devs;
	}

}
