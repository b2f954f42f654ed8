/*
 * Reuses the total sensor-type menu, but takes its selection from the device group service's root
 * group rather than from what the user has selected.
 */
package com.obmenix.isxc.compositesensors.ui.handlers;

import com.obmenix.isxc.device.model.group.IDeviceGroupService;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

public class TotalTopLevelCompoundContributionItem extends TotalSensorTypeCompoundContributionItem {
 
	@Override
	protected StructuredSelection getSelection() {
		final IDeviceGroupService groupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		return new StructuredSelection(groupService.getRoot());
	}
}
