/* Replacement for the outside user-group library: written from its callers in this project. */
package com.netbotz.model.usergroup;

/**
 * An LDAP server: its label, the host it answers on, the password the central server binds with and
 * its kind of directory.
 */
public class LdapAuthServerConfig extends AuthServerConfig {

	private static final long	serialVersionUID	= 1L;

	private String				label;
	private String				host;
	private String				bindPassword;
	private int					ldapType;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getBindPassword() {
		return bindPassword;
	}

	public void setBindPassword(String bindPassword) {
		this.bindPassword = bindPassword;
	}

	public int getLdapType() {
		return ldapType;
	}

	public void setLdapType(int ldapType) {
		this.ldapType = ldapType;
	}
}
