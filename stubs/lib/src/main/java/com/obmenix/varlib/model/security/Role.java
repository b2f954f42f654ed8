/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named set of permissions. A role's family is the part of its name before the last underscore
 * ("X_NO_ACCESS" is in family "X"); a role may be used only while it is licensed.
 */
public final class Role implements Serializable {

	private static final long				serialVersionUID	= 1L;

	private static final Map<String, Role>	KNOWN				= new ConcurrentHashMap<String, Role>();

	/**
	 * The role that administers the central server, in family "ROLE_NBC".
	 */
	public static final Role				ROLE_NBC_ADMIN		= createRole("ROLE_NBC_ADMIN", new Permission[0]);

	private final String					name;
	private final Set<Permission>			permissions;
	private boolean							licensed			= true;

	private Role(String name, Set<Permission> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public static Role createRole(String name, Permission[] permissions) {
		return KNOWN.computeIfAbsent(name, n -> new Role(n, new HashSet<Permission>(Arrays.asList(permissions))));
	}

	public static boolean exists(String name) {
		return KNOWN.containsKey(name);
	}

	/**
	 * Registers a role that came from the server.
	 */
	public static Role replicateRole(Role role) {
		return createRole(role.name, role.permissions.toArray(new Permission[0]));
	}

	public static Set<Role> allLicensedRoles() {
		Set<Role> roles = new HashSet<Role>();
		for (Role role : KNOWN.values()) {
			if (role.licensed) {
				roles.add(role);
			}
		}
		return roles;
	}

	public static List<Role> getLicensedRolesInFamily(String family) {
		List<Role> roles = new ArrayList<Role>();
		for (Role role : allLicensedRoles()) {
			if (role.name.lastIndexOf('_') > 0 && role.name.substring(0, role.name.lastIndexOf('_')).equals(family)) {
				roles.add(role);
			}
		}
		return roles;
	}

	public String getName() {
		return name;
	}

	public String getFamily() {
		return name.substring(0, name.lastIndexOf('_'));
	}

	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Role && name.equals(((Role) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
