/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.usergroup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.obmenix.varlib.model.security.Permission;

/**
 * A user with the permissions it holds on each device group.
 */
public class User implements IUser, Serializable {

	private static final long				serialVersionUID	= 1L;

	private int								userId;
	private final String					username;
	private String							password;
	private final boolean					admin;
	private final Map<String, Set<String>>	groupPermissions	= new HashMap<String, Set<String>>();

	public User(int userId, String username, boolean admin) {
		this.userId = userId;
		this.username = username;
		this.admin = admin;
	}

	@Override
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public boolean isAdmin() {
		return admin;
	}

	public void grantPermission(String deviceGroupId, Permission permission) {
		groupPermissions.computeIfAbsent(deviceGroupId, id -> new HashSet<String>()).add(permission.getName());
	}

	/**
	 * @return whether the user holds the permission on the device group (administrators hold all)
	 */
	public boolean hasPermission(String deviceGroupId, Permission permission) {
		Set<String> permissions = groupPermissions.get(deviceGroupId);
		return admin || (permissions != null && permissions.contains(permission.getName()));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof User && username.equals(((User) obj).username);
	}

	@Override
	public int hashCode() {
		return username.hashCode();
	}
}
