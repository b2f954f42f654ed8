/*
 * Orders rows by the moment their firmware update finished, comparing millisecond timestamps. An
 * UpdateStatus row gives its own end time, and a Device row is looked up in the firmware update
 * service's status map. Rows with no status or no end time, and rows of other types, count as time
 * 0, so they sort before every finished update.
 */
package com.obmenix.isxc.firmwareupdate.ui.internal.sorters;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.PlatformUI;

/**
 * Orders the list items by the time the update finished.
 */
public class TimeCompletedSorter extends AbstractInvertableViewerSorter {

	private final IFirmwareUpdateService firmwareUpdateService = PlatformUI
			.getWorkbench().getService(IFirmwareUpdateService.class);

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int result = 0;
		// Zero marks "no end time", which places unfinished or unknown rows first in ascending
		// order.
		long time1 = 0;
		long time2 = 0;

		if (e1 instanceof UpdateStatus) {
			UpdateStatus update1 = (UpdateStatus) e1;
			if (update1 != null && update1.getEndTime() != null) {
				time1 = update1.getEndTime().getTime();
			}
		} else if (e1 instanceof Device) {
			// The status map is keyed by the device object itself; a device with no entry yields
			// null and keeps time 0.
			UpdateStatus update1 = (UpdateStatus) firmwareUpdateService
					.getUpdateStatus().get(e1);
			
			if (update1 != null && update1.getEndTime() != null) {
				time1 = update1.getEndTime().getTime();
			}
		}

		if (e2 instanceof UpdateStatus) {
			UpdateStatus update2 = (UpdateStatus) e2;
			if (update2 != null && update2.getEndTime() != null) {
				time2 = update2.getEndTime().getTime();
			}
		} else if (e2 instanceof Device) {
			UpdateStatus update2 = (UpdateStatus) firmwareUpdateService
					.getUpdateStatus().get(e2);
			
			if (update2 != null && update2.getEndTime() != null) {
				time2 = update2.getEndTime().getTime();
			}
		}
		
		// Comparing explicitly instead of casting time1 - time2 to int keeps large gaps from
		// overflowing; for example 5000 against 2000 gives 1.
		if (time1 > time2) {
			result = 1;
		} else if (time1 < time2){
			result = -1;
		} else {
			result = 0;
		}
		
		return result;
	}
}
