/*
 * Registers a new LDAP authentication server by sending its configuration together with the chosen
 * users and groups, and reads no reply of its own. Each of the three values is turned into XML
 * with objectToXml and posted as its own parameter.
 */
package com.obmenix.isxc.usergroups.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.usergroup.LdapAuthListData;
import com.netbotz.model.usergroup.LdapAuthServerConfig;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.List;

/**
 * Server Requester to add an LDAP authentication server to Compress.
 * Called to add a new authentication server.
 */
public class AddLdapServerRequester extends AbstractXmlServerRequester {
	
	private final List<LdapAuthListData> users;
	
	private final List<LdapAuthListData> groups;

	private final LdapAuthServerConfig ldapConfig;
	
	public AddLdapServerRequester(LdapAuthServerConfig cfg, List<LdapAuthListData> users, 
			List<LdapAuthListData> groups, Host host) {
		super(host, "/nbc/compress/remoteauth/addLdapServer", false);
		ldapConfig = cfg;
		this.users = users;
		this.groups = groups;
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints.addParameter("config", objectToXml(ldapConfig));
		hints.addParameter("users", objectToXml(users));
		hints.addParameter("groups", objectToXml(groups));
		
		// Returns the hints without calling the superclass version, so only these three parameters
		// are added here.
		return hints;
    }

}
