package com.obmenix.isxc.device.ui.utils;

import java.util.Collection;
import java.util.stream.Collectors;

import org.eclipse.ui.PlatformUI;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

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
		return groups.stream().map(DeviceGroup::getLabel).sorted(String.CASE_INSENSITIVE_ORDER)
				.collect(Collectors.joining(GROUP_SEPARATOR));
	}

	private static IDeviceHelperService helper() {
		return PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
	}
}
