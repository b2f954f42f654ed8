/*
 * Checks that DeviceHelper orders a list of groups by label, ignoring case, and joins the labels
 * with a comma and a space.
 */
package com.obmenix.isxc.device.ui.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.obmenix.varlib.model.devices.DeviceGroup;

public class DeviceHelperTest {

	@Test
	public void groupListIsAlphabeticalAndCommaSeparated() {
		DeviceGroup rackB = new DeviceGroup("b", "Rack B", "root");
		DeviceGroup cooling = new DeviceGroup("c", "cooling", "root");
		DeviceGroup rackA = new DeviceGroup("a", "Rack A", "root");
		// Lowercase "cooling" comes first, which shows the order ignores case; plain String order
		// would put both racks ahead of it.
		assertEquals("cooling, Rack A, Rack B",
				DeviceHelper.getFormattedDeviceGroupList(Arrays.asList(rackB, cooling, rackA)));
	}
}
