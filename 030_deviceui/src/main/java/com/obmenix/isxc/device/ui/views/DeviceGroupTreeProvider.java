/*
 * Supplies a JFace tree with the group service's device groups: one root on top, each group's
 * children below it, and the labels and the single shared icon. It keeps no copy of the tree.
 * Every call asks the service again, so after a refresh the tree shows the service's current
 * groups.
 */
package com.obmenix.isxc.device.ui.views;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * The tree of device groups of the group service, from its root, with their labels and image.
 */
class DeviceGroupTreeProvider extends LabelProvider implements ITreeContentProvider {

	/**
	 * Shared empty answer for when the service has no root, so no new array is made each time.
	 */
	private static final Object[]		NONE	= new Object[0];

	private final IDeviceGroupService	groupService;

	DeviceGroupTreeProvider(IDeviceGroupService groupService) {
		this.groupService = groupService;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		DeviceGroup root = groupService.getRoot();
		return root == null ? NONE : new Object[] { root };
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return groupService.getChildGroups((DeviceGroup) parentElement).toArray();
	}

	@Override
	public Object getParent(Object element) {
		DeviceGroup group = (DeviceGroup) element;
		return group.isRoot() ? null : groupService.getGroups().get(group.getParentId());
	}

	@Override
	public boolean hasChildren(Object element) {
		return !groupService.getChildGroups((DeviceGroup) element).isEmpty();
	}

	@Override
	public String getText(Object element) {
		DeviceGroup group = (DeviceGroup) element;
		return groupService.isRoot(group) ? groupService.getRootLabel() : group.getLabel();
	}

	@Override
	public Image getImage(Object element) {
		return groupService.getDeviceGroupImage();
	}
}
