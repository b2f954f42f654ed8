/*
 * Lists the users and groups found under one directory entry, named by dn, on an LDAP server
 * described by a full configuration object rather than a server id. Both the configuration and the
 * dn are sent as XML. The reply is a List holding a list of user names and then a list of group
 * names, both as LdapName values.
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
 * Server requester to get the list of users and groups on an LDAP Authentication Servers.
 */
public class LdapUserGroupListRequester extends AbstractXmlServerRequester {
	
    private List<LdapName> users;
    private List<LdapName> groups;

    private final LdapAuthServerConfig ldapConfig;
    
    private final LdapName dn;
    
    public LdapUserGroupListRequester(LdapAuthServerConfig ldapConfig, LdapName dn, Host host){
        super(host, "/nbc/compress/remoteauth/ldapUserGroupList");
        this.ldapConfig = ldapConfig;
        this.dn = dn;        
    }
    
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints.addParameter("config", objectToXml(ldapConfig));
		hints.addParameter("dn", objectToXml(dn));
        return hints;
    }
    
    @SuppressWarnings({ "unchecked", "cast" })
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        Object object = input.readObject();
        if(object instanceof List){
            // Index 0 holds users and index 1 holds groups. A reply List with fewer than two
            // elements throws IndexOutOfBoundsException, and a non-List reply leaves both lists
            // null.
            users = (List<LdapName>) ((List<?>)object).get(0);
            groups = (List<LdapName>) ((List<?>)object).get(1);
        }
    }
    
    /**
     * Replaces the inherited timeout with a fixed 300000 for this request only.
     */
    @Override
    public int getTimeout(){
    	return 300000;
    }
    
    public List<LdapName> getUsers(){
        return users;
    }

    public List<LdapName> getGroups(){
        return groups;
    }
    
    /**
     * Returns the dn given to the constructor.
     */
    public LdapName getDN() {
    	return dn;
    }
}
