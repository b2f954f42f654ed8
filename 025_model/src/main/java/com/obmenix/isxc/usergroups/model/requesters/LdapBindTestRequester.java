/*
 * Sends an LDAP server configuration as XML and asks whether the server can bind to that
 * directory. The reply is read as a Boolean flag, followed by a List of LdapName containers only
 * when the flag is true, and isSuccess depends on that list.
 */
package com.obmenix.isxc.usergroups.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.usergroup.LdapAuthServerConfig;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import javax.naming.ldap.LdapName;

/**
 * Requester for LDAP Bind Test to determine if we can discover an LDAP Tree
 *  at the configured parameters.
 */
public class LdapBindTestRequester extends AbstractXmlServerRequester {
	private List<LdapName> containers;
	
	private final LdapAuthServerConfig ldapConfig;
	
	public LdapBindTestRequester(LdapAuthServerConfig cfg, Host host) {
		super(host, "/nbc/compress/remoteauth/ldapBindTest");
		ldapConfig = cfg;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints.addParameter("config", objectToXml(ldapConfig));
		return hints;
    }
	
	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        Object object = input.readObject();
        // A false or non-Boolean first object stops reading, so containers stays null and
        // isSuccess reports failure.
        if(object instanceof Boolean && (Boolean) object == true){
	    	object = input.readObject();
        	if(object instanceof List ){
           		containers = (List<LdapName>) object;
        	}
        }
	}
	
	/**
	 * Success needs both the inherited success and a non-null container list; an empty list still
	 * counts as success.
	 */
	public boolean isSuccess() {
		return super.isSuccess() && getContainers() != null;
	}
	
	public List<LdapName> getContainers() {
		return containers;
	}
}
