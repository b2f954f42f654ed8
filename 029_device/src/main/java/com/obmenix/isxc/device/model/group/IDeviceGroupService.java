package com.obmenix.isxc.device.model.group;

import java.util.Collection;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * The tree of device groups of the server, kept current from its events.
 */
public interface IDeviceGroupService extends IStartupService {

	Collection<DeviceGroup> getGroups();

	/**
	 * @return the group without a parent
	 */
	DeviceGroup getRoot();

	/**
	 * @return the groups that hold the device directly
	 */
	Collection<DeviceGroup> getAllUniqueGroupsContainingDevice(Device device);

	void addDeviceGroupModelListener(IDeviceGroupModelListener listener);

	void removeDeviceGroupModelListener(IDeviceGroupModelListener listener);
}
