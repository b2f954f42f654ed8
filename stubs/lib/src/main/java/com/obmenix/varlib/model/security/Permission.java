/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.security;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named right. Every permission the client knows is registered by name.
 */
public final class Permission implements Serializable {

	private static final long						serialVersionUID	= 1L;

	private static final Map<String, Permission>	KNOWN				= new ConcurrentHashMap<String, Permission>();

	public static final Permission					PERM_BOT_CONFIG		= createPermission("PERM_BOT_CONFIG");
	public static final Permission					PERM_SURV_CONFIG	= createPermission("PERM_SURV_CONFIG");

	private final String							name;

	private Permission(String name) {
		this.name = name;
	}

	/**
	 * @return the registered permission of that name, registered now when new
	 */
	public static Permission createPermission(String name) {
		return KNOWN.computeIfAbsent(name, Permission::new);
	}

	/**
	 * @return the registered permission of that name, or null
	 */
	public static Permission getPermissionForString(String name) {
		return name == null ? null : KNOWN.get(name);
	}

	public String getName() {
		return name;
	}

	private Object readResolve() {
		return createPermission(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
