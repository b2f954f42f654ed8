/*
 * Formats the end time of a firmware update as short date-and-time text for a column. An
 * UpdateStatus row supplies the time directly. A Device row looks it up in the firmware update
 * service's status map, keyed by the device. Rows with no status or no end time, and other types,
 * get null.
 */
package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService;
import com.obmenix.varlib.model.devices.Device;
import com.ibm.icu.text.DateFormat;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Provides the text detailing the time an update completed.
 */
public class TimeCompletedLabelProvider extends ColumnLabelProvider {

	/**
	 * A single static ICU formatter using the short date and short time styles of the default
	 * locale.
	 */
	public static final  DateFormat TIME_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	/**
	 * Obtained from the workbench once, when the provider is constructed.
	 */
	private final IFirmwareUpdateService firmwareUpdateService = PlatformUI
			.getWorkbench().getService(IFirmwareUpdateService.class);

	@Override
	public String getText(Object element) {
		String text = null;

		if (element instanceof UpdateStatus) {
			UpdateStatus update = (UpdateStatus) element;
			if (update.getEndTime() != null) {
				text = TIME_FORMAT.format(update.getEndTime());
			}
		} else if (element instanceof Device) {
			// A device without an entry in the status map yields null here and shows no text.
			UpdateStatus update = (UpdateStatus) this.firmwareUpdateService
					.getUpdateStatus().get(element);
			if (update != null && update.getEndTime() != null) {
				text = TIME_FORMAT.format(update.getEndTime());
			}
		}

		return text;
	}
}
