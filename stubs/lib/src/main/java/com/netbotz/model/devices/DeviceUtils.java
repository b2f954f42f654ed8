/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.devices;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import com.obmenix.varlib.model.devices.Device;

/**
 * Helpers for lists of devices sent to the server.
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * @return the ids of the devices, each once, in their order
	 */
	public static Set<String> getAccessibleIds(Collection<Device> devices) {
		Set<String> ids = new LinkedHashSet<String>();
		for (Device device : devices) {
			ids.add(device.getId());
		}
		return ids;
	}
}
