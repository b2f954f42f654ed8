/*
 * Compares two viewer rows by host name so that a table mixing devices, update statuses and
 * device-keyed map entries can be sorted. Each row is reduced to a host name through the workbench
 * device helper service. The two names are then ordered with that service's IP address comparison,
 * not plain string order.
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
 * Orders the list items by Host name using the IPAddress sorting scheme.
 */
public class HostnameSorter extends AbstractInvertableViewerSorter {
	/**
	 * Fetched from the workbench service registry once, when the sorter is constructed.
	 */
	private final IDeviceHelperService deviceHelperService = PlatformUI
			.getWorkbench().getService(IDeviceHelperService.class);

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Rows of other types, and UpdateStatus rows without a device, keep the empty string, so
		// the comparison still runs on both sides.
		String text1 = "";
		String text2 = "";

		if (e1 instanceof Device) {
			text1 = deviceHelperService.getHostname(e1);
		} else if (e1 instanceof UpdateStatus) {
			UpdateStatus update = (UpdateStatus) e1;
			if (update.getDevice() != null) {
				text1 = deviceHelperService.getHostname(update.getDevice());
			}
		} else if (e1 instanceof Map.Entry<?,?>) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e1;
			// The entry key is cast to Device, so an entry with any other key type throws
			// ClassCastException here.
			text1 = deviceHelperService.getHostname((Device) entry.getKey());
		}	
		
		if (e2 instanceof Device) {
			text2 = deviceHelperService.getHostname(e2);
		} else if (e2 instanceof UpdateStatus) {
			UpdateStatus update = (UpdateStatus) e2;
			if (update.getDevice() != null) {
				text2 = deviceHelperService.getHostname(update.getDevice());
			}
		} else if (e2 instanceof Map.Entry<?,?>) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e2;
			text2 = deviceHelperService.getHostname((Device) entry.getKey());
		}	

		// Host names go through compareIpAddress rather than String.compareTo, so they are ordered
		// by the IP address scheme.
		return deviceHelperService.compareIpAddress(text1, text2);
	}
}
