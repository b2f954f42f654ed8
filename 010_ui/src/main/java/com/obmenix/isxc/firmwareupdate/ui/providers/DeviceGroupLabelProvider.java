package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Provides a label that describes the device groups a device belongs to.
 */
public class DeviceGroupLabelProvider extends ColumnLabelProvider {

	private final IDeviceGroupService groupService;

	private final IDeviceService deviceService;

	/**
	 * Constructs the DeviceGroupLabelProvider
	 * 
	 * @param groupModel The DeviceGroupModel to use.
	 * @param deviceModel The DeviceModel to use.
	 */
	public DeviceGroupLabelProvider(IDeviceGroupService groupModel,
			IDeviceService deviceModel) {
		super();
		this.groupService = groupModel;
		this.deviceService = deviceModel;
	}

	/**
	 * Label provider implementation
	 */
	@Override
	public String getText(Object element) {
		String result = null;

		if (element instanceof UpdateStatus) {
			// An update status is unwrapped to its device so that both kinds of element share the
			// device branch; a status with no device yields null.
			element = ((UpdateStatus) element).getDevice();
		}
		
		if (element instanceof Device) {
			// Groups are gathered for the device together with its parent bot.
			result = DeviceHelper.getFormattedDeviceGroupList(this.groupService
					.getAllUniqueGroupsContainingDevice((Device)element,this.deviceService.getParentBot((Device)element)));
		}

		return result;
	}

}
