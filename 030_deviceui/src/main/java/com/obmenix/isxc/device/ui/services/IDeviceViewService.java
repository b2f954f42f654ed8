package com.obmenix.isxc.device.ui.services;

import java.util.Map;

import com.obmenix.isxc.device.ui.columns.IDevicesViewColumn;

/**
 * The columns devices are shown by.
 */
public interface IDeviceViewService {

	/**
	 * @return every column by its id, in the order the devices view shows them
	 */
	Map<String, IDevicesViewColumn> getIdToDeviceViewColumnMap();
}
