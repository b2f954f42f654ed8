/*
 * Orders the rows of the update host tree, which can hold update definitions, devices and version
 * objects. Only two rows of the same kind are compared. Definitions are compared by their label
 * text, devices by host name under the IP address scheme, and versions by their formatted
 * version-and-build text. A mixed pair, or a pair of any other type, returns 0 and is treated as
 * equal.
 */
package com.obmenix.isxc.firmwareupdate.ui.internal.sorters;

import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.firmwareupdate.ui.Messages;
import com.obmenix.isxc.firmwareupdate.ui.providers.UpdateHostLabelProvider;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.util.NBVersion;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.PlatformUI;

/**
 * Orders the items in the update host list.  
 */
public class UpdateHostSorter extends AbstractInvertableViewerSorter {
	private final IDeviceHelperService deviceHelperService = PlatformUI
			.getWorkbench().getService(IDeviceHelperService.class);

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Remains 0 when the two rows differ in type or match none of the three cases.
		int rc = 0;
		
		String text1 = "";
		String text2 = "";

		if (e1 instanceof UpdateDefinition && e2 instanceof UpdateDefinition) {
			UpdateDefinition update1 = (UpdateDefinition) e1;
			UpdateDefinition update2 = (UpdateDefinition) e2;
			
			// Compares the same text UpdateHostLabelProvider.getText produces for each definition.
			text1 = UpdateHostLabelProvider.getText(update1);
			text2 = UpdateHostLabelProvider.getText(update2);
		
			rc = text1.compareTo(text2);
		} else if (e1 instanceof Device && e2 instanceof Device) {
			text1 = deviceHelperService.getHostname(e1);
			text2 = deviceHelperService.getHostname(e2);
			
			rc = deviceHelperService.compareIpAddress(text1, text2);
			
		} else if (e1 instanceof NBVersion && e2 instanceof NBVersion) {
			NBVersion version1 = (NBVersion) e1;
			NBVersion version2 = (NBVersion) e2;
			
			// Each version is rendered through the localized botzwareVersion pattern with its
			// string form and build number. The comparison then runs character by character on the
			// whole result, not numerically.
			text1 = MessageFormat.format(Messages.botzwareVersion,
									     version1.toString(),
									     version1.getBuildNumber());
			text2 = MessageFormat.format(Messages.botzwareVersion,
				     					 version2.toString(),
				     					 version2.getBuildNumber());
			rc = text1.compareTo(text2);
		}
		
		return rc;
	}
}
