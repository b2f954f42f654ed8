/*
 * Static helpers for device views. Two forward to IDeviceHelperService, one joins group labels,
 * and one splits devices into public and private sets by the network settings service.
 */
package com.obmenix.isxc.device.ui.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.ui.PlatformUI;

import com.netbotz.util.Pair;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.settings.model.network.INetworkSettingsService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;

/**
 * Texts of devices and device groups as the device views show them.
 */
public final class DeviceHelper {

	private static final String	GROUP_SEPARATOR	= ", ";	//$NON-NLS-1$

	private DeviceHelper() {
	}

	/**
	 * @see IDeviceHelperService#getHostname(Object)
	 */
	public static String getHostname(Device device) {
		return helper().getHostname(device);
	}

	/**
	 * @see IDeviceHelperService#getLabel(Device)
	 */
	public static String getLabel(Device device) {
		return helper().getLabel(device);
	}

	/**
	 * @return the labels of the groups in alphabetical order, separated by commas
	 */
	public static String getFormattedDeviceGroupList(Collection<DeviceGroup> groups) {
		// Sorting is case-insensitive: groups labelled "beta" and "Alpha" give "Alpha, beta", and
		// an empty collection gives "".
		return groups.stream().map(DeviceGroup::getLabel).sorted(String.CASE_INSENSITIVE_ORDER)
				.collect(Collectors.joining(GROUP_SEPARATOR));
	}

	/**
	 * @return the devices on the server's public network (first) and those on its private network
	 *         (second), by the address of the device (of its appliance for a pod)
	 */
	public static Pair<Set<Device>, Set<Device>> getPublicPrivateDevices(INetworkSettingsService networkService,
			Collection<Device> devices) {
		Set<Device> publicDevices = new HashSet<Device>();
		Set<Device> privateDevices = new HashSet<Device>();
		for (Device device : devices) {
			// Only Bot and Pod carry an address here. Any other device passes null, and where it
			// lands depends on how isOnPrivateNetwork answers null.
			String address = device instanceof Bot ? ((Bot) device).getIpAddress()
					: device instanceof Pod ? ((Pod) device).getIpAddress() : null;
			(networkService.isOnPrivateNetwork(address) ? privateDevices : publicDevices).add(device);
		}
		// Each device goes into exactly one of the two sets; hash sets do not keep the input
		// order.
		return new Pair<Set<Device>, Set<Device>>(publicDevices, privateDevices);
	}

	/**
	 * Looked up on every call rather than cached, so the workbench must be running whenever a
	 * helper is used.
	 */
	private static IDeviceHelperService helper() {
		return PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
	}
}
