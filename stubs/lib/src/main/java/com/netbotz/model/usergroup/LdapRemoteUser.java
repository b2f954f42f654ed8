/* Replacement for the outside user-group library: written from its callers in this project. */
package com.netbotz.model.usergroup;

/**
 * A user of an LDAP server, with its full name and whether it was made administrator explicitly.
 */
public class LdapRemoteUser extends RemoteUser {

	private static final long	serialVersionUID	= 1L;

	private final String		fullName;

	public LdapRemoteUser(int userId, String username, String fullName, boolean explicitAdmin) {
		super(userId, username, explicitAdmin);
		this.fullName = fullName;
	}

	public String getFullName() {
		return fullName;
	}

	public boolean isExplicitAdmin() {
		return isAdmin();
	}
}
