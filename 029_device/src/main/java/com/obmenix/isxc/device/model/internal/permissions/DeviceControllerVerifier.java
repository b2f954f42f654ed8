/*
 * Decides whether the logged-in user may control devices at all. Administrators always pass. Any
 * other user passes when a single device group grants them every required permission. The required
 * permissions come from the "permParam" entry, parsed by
 * DeviceGroupPermissionsVerifier.toPermissions.
 */
package com.obmenix.isxc.device.model.internal.permissions;

import java.util.Map;
import java.util.Set;

import org.eclipse.ui.PlatformUI;

import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.permissions.model.IVerifyPermissions;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.usergroup.User;

/**
 * Grants when the user is an administrator, or may configure devices (the asked "permParam", by
 * default PERM_BOT_CONFIG) in at least one device group.
 */
public class DeviceControllerVerifier implements IVerifyPermissions {

	@Override
	public boolean verifyPermissions(Map<String, Object> params) {
		User user = (User) ServerConnectionData.getInstance().getUser();
		if (user.isAdmin()) {
			return true;
		}
		Set<Permission> permissions = DeviceGroupPermissionsVerifier.toPermissions(params.get("permParam"));
		// This branch is also taken when permParam holds only unrecognised names, since
		// toPermissions drops them. The set is a fresh HashSet, so adding to it is allowed.
		if (permissions.isEmpty()) {
			permissions.add(Permission.PERM_BOT_CONFIG);
		}
		IDeviceGroupService groupService = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		for (DeviceGroup group : groupService.getGroups().values()) {
			// All permissions must hold on the same group: permission A on one group and
			// permission B on another does not grant.
			if (permissions.stream().allMatch(permission -> user.hasPermission(group.getId(), permission))) {
				return true;
			}
		}
		return false;
	}
}
