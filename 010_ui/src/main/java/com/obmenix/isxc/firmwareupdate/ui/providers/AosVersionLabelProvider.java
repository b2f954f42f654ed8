package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.varlib.model.devices.Bot;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Provides the text detailing the AOS version of an update status item.
 */
public class AosVersionLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		String text = null;

		if (element instanceof UpdateStatus) {
			UpdateStatus update = (UpdateStatus) element;
			
			// Bot devices show no AOS version, so their text stays null, just as for elements that
			// are not update statuses.
			if (!(update.getDevice() instanceof Bot) ) {
				text = ((UpdateStatus) element).getAosVersion();
			}
		}

		return text;
	}
}
