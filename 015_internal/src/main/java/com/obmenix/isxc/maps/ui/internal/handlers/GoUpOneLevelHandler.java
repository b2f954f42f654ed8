/*
 * Moves the device group view's selection to the parent of the group shown in the map view. If the
 * parent id is not found among the groups, it selects the group service's root instead. Nothing
 * happens when the active part is not the map view or the shown group has no parent id. navigate
 * focuses the group view, if it is open, and sets the selection through its selection provider.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.varlib.model.devices.DeviceGroup;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class GoUpOneLevelHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ViewPart viewPart = (ViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if (viewPart instanceof MapEditorView) {
			DeviceGroup group = ((MapEditorView) viewPart).getSelectedGroup();
			// A null parent id stops the climb, so the command has no effect on a group without a
			// parent.
			if (group.getParentId() != null) {
				IDeviceGroupService service = (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
				DeviceGroup deviceGroup = (DeviceGroup) service.getGroups().get(group.getParentId());
				if (deviceGroup != null) {
					navigate(deviceGroup);
				} else {
					navigate(service.getRoot());
				}
			}
		}
		return null;
	}

	private void navigate(Object object) {
		IViewPart groupView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.obmenix.isxc.device.ui.views.devicegroupview");//$NON-NLS-1$
		if (groupView != null) {
			groupView.setFocus();
			// Setting the selection through the group view's selection provider is the only step
			// that moves to the new group; the map view itself is not changed here.
			groupView.getViewSite().getSelectionProvider().setSelection(new StructuredSelection(object));
		}
	}
}
