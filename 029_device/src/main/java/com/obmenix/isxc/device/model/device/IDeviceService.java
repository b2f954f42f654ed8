package com.obmenix.isxc.device.model.device;

import java.util.Map;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.devices.Device;

/**
 * The devices (pods included) of the server, kept current from its events.
 */
public interface IDeviceService extends IStartupService {

	/**
	 * @return the device, or null when the server has none with that id
	 */
	Device getDevice(String id);

	/**
	 * @return every device by id (a copy)
	 */
	Map<String, Device> getDeviceMap();

	void addDeviceModelListener(IDeviceModelListener listener);

	void removeDeviceModelListener(IDeviceModelListener listener);
}
