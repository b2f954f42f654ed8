/*
 * Receives device model changes in batches, one method per kind of change, each batch a map from
 * device id to device.
 */
package com.obmenix.isxc.device.model.device;

import java.util.Map;

import com.obmenix.varlib.model.devices.Device;

/**
 * Told of the devices the server adds, changes and removes, keyed by device id.
 */
public interface IDeviceModelListener {

	void devicesAdded(Map<String, Device> devices);

	void devicesChanged(Map<String, Device> devices);

	void devicesRemoved(Map<String, Device> devices);
}
