package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.UpdateStatus;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Provides the text detailing the appVersion of an update status item.
 */
public class AppVersionLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		// Elements other than update statuses get null text.
		String text = null;

		if (element instanceof UpdateStatus) {
			text = ((UpdateStatus) element).getAppVersion();
		}

		return text;
	}
}
