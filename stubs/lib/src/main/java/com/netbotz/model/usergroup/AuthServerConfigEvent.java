/* Replacement for the outside user-group library: written from its callers in this project. */
package com.netbotz.model.usergroup;

import java.util.List;

import com.netbotz.xfer.events.ServerEvent;

/**
 * A remote authentication server was added, changed or deleted, with the users and groups of it that
 * may log in.
 */
public class AuthServerConfigEvent extends ServerEvent {

	private static final long				serialVersionUID	= 1L;

	/**
	 * What happened to the server.
	 */
	public enum Type {
		CREATE, UPDATE, DELETE
	}

	private final Type						type;
	private final AuthServerConfig			authServerConfig;
	private final List<LdapAuthListData>	users;
	private final List<LdapAuthListData>	groups;

	public AuthServerConfigEvent(Type type, AuthServerConfig authServerConfig, List<LdapAuthListData> users,
			List<LdapAuthListData> groups) {
		this.type = type;
		this.authServerConfig = authServerConfig;
		this.users = users;
		this.groups = groups;
	}

	public Type getType() {
		return type;
	}

	public AuthServerConfig getAuthServerConfig() {
		return authServerConfig;
	}

	public List<LdapAuthListData> getUsers() {
		return users;
	}

	public List<LdapAuthListData> getGroups() {
		return groups;
	}
}
