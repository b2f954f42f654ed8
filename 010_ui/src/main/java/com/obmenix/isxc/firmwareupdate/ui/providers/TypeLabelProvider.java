/*
 * Supplies device type column text for devices and update statuses through the workbench device
 * helper service; other elements get null.
 */
package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Provides the text detailing the type of a device.
 */
public class TypeLabelProvider extends ColumnLabelProvider {
	/**
	 * IDeviceHelperService
	 */
	private final IDeviceHelperService deviceHelperService = PlatformUI
			.getWorkbench().getService(IDeviceHelperService.class);

	@Override
	public String getText(Object element) {
		String text = null;

		if (element instanceof Device) {
			text = deviceHelperService.getType((Device) element);
		} else if (element instanceof UpdateStatus) {
			UpdateStatus update = (UpdateStatus) element;
			// The status's device goes in without a null check, so a status with no device hands
			// null to getType.
			text = deviceHelperService.getType(update.getDevice());
		}

		return text;
	}
}
