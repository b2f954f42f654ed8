/*
 * Supplies the label column text for devices and update statuses by asking the workbench device
 * helper service; other elements get null.
 */
package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Provides the text detailing the Label of a device.
 */
public class LabelLabelProvider extends ColumnLabelProvider {

	private final IDeviceHelperService deviceHelperService = PlatformUI
			.getWorkbench().getService(IDeviceHelperService.class);

	@Override
	public String getText(Object element) {
		String text = null;

		if (element instanceof Device) {
			Device d = (Device) element;
			text = deviceHelperService.getLabel(d);

		} else if (element instanceof UpdateStatus) {
			UpdateStatus update = (UpdateStatus) element;
			// The status's device is handed over unchecked, so a deviceless status passes null to
			// getLabel.
			text = deviceHelperService.getLabel(update.getDevice());
		}

		return text;
	}
}
