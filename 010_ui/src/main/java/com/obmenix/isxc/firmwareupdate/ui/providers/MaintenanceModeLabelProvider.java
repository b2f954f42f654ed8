/*
 * Shows the localized yes or no text for a device's maintenance mode flag, and null for any other
 * element.
 */
package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.isxc.firmwareupdate.ui.Messages;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Provides the text detailing the maintenance mode of a device.
 */
public class MaintenanceModeLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		String text = null;

		if (element instanceof Device) {
			Device device = (Device) element;
			// Defaults to the no text and switches to yes only when the flag is set.
			text = Messages.no;
			if (device.getMaintenanceMode()) {
				text = Messages.yes;
			}
		}

		return text;
	}
}
