/*
 * Orders viewer rows by device IP address for tables holding devices, update statuses or
 * device-keyed map entries. Each row is turned into an address string through the workbench device
 * helper service. The two strings are then ranked by that service's compareIpAddress.
 */
package com.obmenix.isxc.firmwareupdate.ui.internal.sorters;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.varlib.model.devices.Device;

import java.util.Map;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.PlatformUI;

/**
 * Orders the list items by the IP address of the device.
 */
public class IPAddressSorter extends AbstractInvertableViewerSorter {
	/**
	 * Looked up once from the workbench when the sorter is built.
	 */
	private final IDeviceHelperService deviceHelperService = PlatformUI
			.getWorkbench().getService(IDeviceHelperService.class);

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Stays empty for unhandled row types and for statuses with no device, so such rows are
		// still compared as empty addresses.
		String text1 = "";
		String text2 = "";

		if (e1 instanceof Device) {
			Device d1 = (Device) e1;
			text1 = deviceHelperService.getIpAddress(d1);
		} else if (e1 instanceof UpdateStatus) {
			UpdateStatus update = (UpdateStatus) e1;
			if (update.getDevice() != null) {
				text1 = deviceHelperService.getIpAddress(update.getDevice());
			}
		} else if (e1 instanceof Map.Entry<?,?>) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e1;
			// Map entries must be keyed by Device; the cast throws ClassCastException for another
			// key type.
			text1 = deviceHelperService.getIpAddress((Device) entry.getKey());
		}	
		
		if (e2 instanceof Device) {
			Device d2 = (Device) e2;
			text2 = deviceHelperService.getIpAddress(d2);
		} else if (e2 instanceof UpdateStatus) {
			UpdateStatus update = (UpdateStatus) e2;
			if (update.getDevice() != null) {
				text2 = deviceHelperService.getIpAddress(update.getDevice());
			}
		} else if (e2 instanceof Map.Entry<?,?>) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e2;
			text2 = deviceHelperService.getIpAddress((Device) entry.getKey());
		}

		// The service's address comparison decides the order, not String.compareTo on the raw
		// text.
		return deviceHelperService.compareIpAddress(text1, text2);
	}
}
