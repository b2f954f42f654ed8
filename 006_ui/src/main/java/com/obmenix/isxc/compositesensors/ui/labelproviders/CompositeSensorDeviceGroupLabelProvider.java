/*
 * Builds the device group column text for a composite sensor configuration. It resolves the
 * configuration's parent device through the device service and asks the group service for all
 * unique groups containing that device, passing the device's parent bot as well. DeviceHelper then
 * formats that group list into one string. Both services are fetched from the workbench when the
 * provider is created.
 */
package com.obmenix.isxc.compositesensors.ui.labelproviders;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider for the device group column
 */
public class CompositeSensorDeviceGroupLabelProvider extends ColumnLabelProvider {

	private final IDeviceGroupService groupService; {
		groupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
	}
	
	private final IDeviceService deviceService; {
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
	}

	@Override
	public String getText(Object element) {
		// Non-configuration elements get an empty string rather than null.
		String result = "";
		if(element instanceof CompositeSensorConfiguration) {
			Device device =  deviceService.getDevice(((CompositeSensorConfiguration)element).getCustomSensorParentId());
			result = DeviceHelper.getFormattedDeviceGroupList(groupService.getAllUniqueGroupsContainingDevice(device, deviceService.getParentBot(device)));
		}
		return result;
	}
}
