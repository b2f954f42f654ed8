/*
 * The UI's central source of device data. It offers lookups by id, by group, by appliance and by
 * selection, filtering by the user's permissions, and a rescan request whose results come back as
 * device events. Registered IDeviceModelListener instances hear of the devices added, changed and
 * removed.
 */
package com.obmenix.isxc.device.model.device;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;

/**
 * The devices (pods included) of the server and the server itself as an appliance, kept current from
 * its events.
 */
public interface IDeviceService extends IStartupService {

	/**
	 * @return the device, or null when the server has none with that id
	 */
	Device getDevice(String id);

	/**
	 * @return the device of the same id as the model holds it now: one, or none when it is gone
	 */
	Collection<Device> getDevice(Device device);

	/**
	 * @return every device by id (a copy)
	 */
	Map<String, Device> getDeviceMap();

	/**
	 * @return the central server as an appliance; it is not in the device map
	 */
	Bot getServer();

	/**
	 * @param includeServer whether the central server is in the list too
	 * @return the appliances
	 */
	List<Bot> getAllBotz(boolean includeServer);

	/**
	 * @return the devices in the groups on which the user holds every one of the permissions; all
	 *         devices for an administrator
	 */
	Collection<Device> getAllDevicesWithPerm(Permission... permissions);

	/**
	 * @return the devices that hang on the appliance
	 */
	List<Device> getChildren(Bot bot);

	/**
	 * @return the appliance that manages the device (an appliance manages itself), or null when it is
	 *         not an appliance the model knows
	 */
	Bot getParentBot(Device device);

	/**
	 * Pods are the devices that hang on an appliance; getChildren lists them and getParentBot
	 * finds their appliance.
	 */
	boolean isPod(Device device);

	/**
	 * @param includePods whether the pods of a selected appliance count as selected too
	 * @return the selected devices and the devices of the selected groups
	 */
	List<Device> getDeviceListFromCurrentSelection(ISelection selection, boolean includePods);

	/**
	 * @return the devices the group lists, pods included; every device for the root
	 */
	Collection<Device> getDeviceListFromGroup(DeviceGroup group);

	/**
	 * @return the devices in any of the groups, each once
	 */
	Collection<Device> getDeviceListFromGroup(Collection<DeviceGroup> groups);

	/**
	 * @return the devices without the base pods, which are part of their appliance
	 */
	Collection<Device> removeWallbotsPods(Collection<Device> devices);

	/**
	 * Asks the server to read the devices again; what it reads comes back as device events.
	 */
	void scanDevices(List<String> deviceIds);

	/**
	 * Registered listeners are told of additions, changes and removals as device events arrive,
	 * including those a scanDevices request brings back.
	 */
	void addDeviceModelListener(IDeviceModelListener listener);

	/**
	 * Pairs with addDeviceModelListener, so a listener that is no longer needed stops receiving
	 * device maps.
	 */
	void removeDeviceModelListener(IDeviceModelListener listener);
}
