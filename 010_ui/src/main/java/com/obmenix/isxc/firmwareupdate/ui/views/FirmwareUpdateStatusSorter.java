/*
 * Orders update status rows by comparing their getStatus values with compareTo. Any pair where
 * either element is not an UpdateStatus compares as equal.
 */
package com.obmenix.isxc.firmwareupdate.ui.views;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;

import org.eclipse.jface.viewers.Viewer;

/**
 * This sorter sorts the firmware update statuses based on their status.
 */
public class FirmwareUpdateStatusSorter extends AbstractInvertableViewerSorter {
	/**
	 * Constructs a new FirmwareUpdateStatusSorter
	 */
	public FirmwareUpdateStatusSorter() {
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int comparison = 0;

		if (e1 instanceof UpdateStatus && e2 instanceof UpdateStatus) {
			UpdateStatus status1 = (UpdateStatus) e1;
			UpdateStatus status2 = (UpdateStatus) e2;

			// Ordering follows the natural order of whatever type getStatus returns.
			comparison = status1.getStatus().compareTo(status2.getStatus());
		}

		return comparison;
	}
}
