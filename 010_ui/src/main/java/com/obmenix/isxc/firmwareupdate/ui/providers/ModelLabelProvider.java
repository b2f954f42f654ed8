/*
 * Supplies model name column text for devices, update statuses and device-keyed map entries, using
 * the workbench device helper service. Other elements, and statuses without a device, get null.
 */
package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.varlib.model.devices.Device;

import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Provides the text detailing the model name of a device.
 */
public class ModelLabelProvider extends ColumnLabelProvider {
	private final IDeviceHelperService deviceHelperService = PlatformUI
			.getWorkbench().getService(IDeviceHelperService.class);

	@Override
	public String getText(Object element) {
		String text = null;

		if (element instanceof Device) {
			text = deviceHelperService.getModelName(element);
			
		} else if (element instanceof UpdateStatus) {
			UpdateStatus update = (UpdateStatus) element;
			// A status lacking a device leaves the text null instead of querying the service.
			if (update.getDevice() != null) {
				text = deviceHelperService.getModelName(update.getDevice());
			}
		} else if (element instanceof Map.Entry<?,?>) {
			Map.Entry<?, ?>  entry = (Map.Entry<?, ?>)element;
			// Map entries must be keyed by Device; the cast throws ClassCastException for any
			// other key.
			text = deviceHelperService.getModelName((Device) entry.getKey());
		}	

		return text;
	}
}
