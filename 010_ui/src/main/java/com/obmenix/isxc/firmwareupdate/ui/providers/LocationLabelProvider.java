/*
 * Supplies location column text for devices, update statuses and map entries by asking the
 * workbench device helper service. Elements of other types get null.
 */
package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.varlib.model.devices.Device;

import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Provides the text detailing the location of a device.
 */
public class LocationLabelProvider extends ColumnLabelProvider {
	private final IDeviceHelperService deviceHelperService = PlatformUI
			.getWorkbench().getService(IDeviceHelperService.class);

	@Override
	public String getText(Object element) {
		String text = null;

		if (element instanceof Device) {
			text = deviceHelperService.getLocation(element);
		} else if (element instanceof UpdateStatus) {
			UpdateStatus update = (UpdateStatus) element;
			// No null check on the status's device, so getLocation may receive null.
			text = deviceHelperService.getLocation(update.getDevice());
		} else if (element instanceof Map.Entry<?,?>) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) element;
			// The entry key is passed as it is, with no cast to Device, since getLocation takes a
			// plain object here.
			text = deviceHelperService.getLocation(entry.getKey());
		}

		return text;
	}
}
