/*
 * Gives a column the host name DeviceHelper finds for a Device, and no text for any other element.
 */
package com.obmenix.isxc.device.ui.views.labelproviders;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.devices.Device;

/**
 * Shows a device's host name: an appliance's own, a pod's that of its appliance.
 */
public class HostnameLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		return element instanceof Device ? DeviceHelper.getHostname((Device) element) : null;
	}
}
