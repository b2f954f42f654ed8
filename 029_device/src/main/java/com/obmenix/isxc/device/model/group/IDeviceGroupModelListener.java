/*
 * Callback for changes to the device group tree; an updated group comes with the ids of the
 * devices that entered it and left it.
 */
package com.obmenix.isxc.device.model.group;

import java.util.Collection;

import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * Told of the device groups the server adds, changes and removes.
 */
public interface IDeviceGroupModelListener {

	void deviceGroupAdded(DeviceGroup group);

	void deviceGroupRemoved(DeviceGroup group);

	/**
	 * @param devicesAdded the ids of the devices now in the group that were not before
	 * @param devicesRemoved the ids of the devices no longer in the group
	 */
	void deviceGroupUpdated(DeviceGroup group, Collection<String> devicesAdded, Collection<String> devicesRemoved);
}
