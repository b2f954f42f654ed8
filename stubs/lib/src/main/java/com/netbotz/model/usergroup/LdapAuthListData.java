/* Replacement for the outside user-group library: written from its callers in this project. */
package com.netbotz.model.usergroup;

import java.io.Serializable;

/**
 * A user or group of an LDAP server that may log in to the central server: its id there, its name and
 * whether it administers the central server.
 */
public class LdapAuthListData implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final Integer		id;
	private String				name;
	private boolean				nbcAdmin;

	public LdapAuthListData(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNbcAdmin() {
		return nbcAdmin;
	}

	public void setNbcAdmin(boolean nbcAdmin) {
		this.nbcAdmin = nbcAdmin;
	}
}
