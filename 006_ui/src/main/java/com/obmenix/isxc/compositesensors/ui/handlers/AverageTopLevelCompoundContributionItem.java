/*
 * Offers the same average sensor-type menu but always evaluates it against the root device group
 * instead of the workbench selection, so the entries reflect every device the group service holds.
 */
package com.obmenix.isxc.compositesensors.ui.handlers;

import com.obmenix.isxc.device.model.group.IDeviceGroupService;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

public class AverageTopLevelCompoundContributionItem extends AverageSensorTypeCompoundContributionItem {

	@Override
	protected StructuredSelection getSelection() {
		IDeviceGroupService groupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(
				IDeviceGroupService.class);
		return new StructuredSelection(groupService.getRoot());
	}

}
