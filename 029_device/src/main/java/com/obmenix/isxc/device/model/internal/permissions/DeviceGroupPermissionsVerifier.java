/*
 * Checks the logged-in user against each selected device or device group. toObjects normalises
 * both params, and toPermissions parses the asked permissions. Each selected object becomes a list
 * of candidate groups: the group itself, or for a device every group
 * getAllUniqueGroupsContainingDevice returns for it and its parent bot. Every object needs at
 * least one candidate group on which the user holds all asked permissions, otherwise the check
 * denies.
 */
package com.obmenix.isxc.device.model.internal.permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.permissions.model.IVerifyPermissions;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.usergroup.User;

/**
 * Grants when the user is an administrator, or holds every asked permission ("permParam") on a group
 * of every selected device (or of its appliance) or group ("selectedObject": one, a collection, an
 * array or a selection).
 */
public class DeviceGroupPermissionsVerifier implements IVerifyPermissions {

	@Override
	public boolean verifyPermissions(Map<String, Object> params) {
		User user = (User) ServerConnectionData.getInstance().getUser();
		if (user.isAdmin()) {
			return true;
		}
		Set<Permission> permissions = toPermissions(params.get("permParam"));
		Collection<Object> objects = toObjects(params.get("selectedObject"));
		// A missing or empty selection denies rather than grants.
		if (objects.isEmpty()) {
			return false;
		}
		IDeviceGroupService groupService = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		for (Object object : objects) {
			Collection<DeviceGroup> groups = new ArrayList<DeviceGroup>();
			// Only groups and devices yield candidate groups. Any other object leaves the list
			// empty, and the check below then denies.
			if (object instanceof DeviceGroup) {
				groups.add((DeviceGroup) object);
			} else if (object instanceof Device) {
				Device device = (Device) object;
				groups.addAll(groupService.getAllUniqueGroupsContainingDevice(device, deviceService.getParentBot(device)));
			}
			// With an empty permission set, holdsAll is true for any group, so a device in at
			// least one group passes. A device in no group still fails.
			if (groups.stream().noneMatch(group -> holdsAll(user, group, permissions))) {
				return false;
			}
		}
		return true;
	}

	private static boolean holdsAll(User user, DeviceGroup group, Set<Permission> permissions) {
		return permissions.stream().allMatch(permission -> user.hasPermission(group.getId(), permission));
	}

	/**
	 * Package-visible so DeviceControllerVerifier can share it. Accepts Permission values, or
	 * anything whose String.valueOf names one. Names for which getPermissionForString gives null
	 * are dropped, duplicates collapse in the set, and a null param gives an empty set.
	 */
	static Set<Permission> toPermissions(Object param) {
		Set<Permission> permissions = new HashSet<Permission>();
		for (Object each : toObjects(param)) {
			Permission permission = each instanceof Permission ? (Permission) each
					: Permission.getPermissionForString(String.valueOf(each));
			if (permission != null) {
				permissions.add(permission);
			}
		}
		return permissions;
	}

	/**
	 * Flattens a Collection, an array, a structured selection or a single value into a new list.
	 * Null gives an empty list, so callers never see null.
	 */
	private static Collection<Object> toObjects(Object param) {
		Collection<Object> objects = new ArrayList<Object>();
		if (param instanceof Collection) {
			objects.addAll((Collection<?>) param);
		} else if (param instanceof Object[]) {
			objects.addAll(Arrays.asList((Object[]) param));
		} else if (param instanceof IStructuredSelection) {
			objects.addAll(((IStructuredSelection) param).toList());
		} else if (param != null) {
			objects.add(param);
		}
		return objects;
	}
}
