/*
 * Fetches the users and groups on one registered LDAP authentication server, chosen by numeric id.
 * The reply is one List whose first element is the user list and whose second is the group list.
 */
package com.obmenix.isxc.usergroups.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.usergroup.LdapAuthListData;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Server requester to get the list of users and groups on an LDAP Authentication Servers.
 */
public class LdapServerGetUsersGroupsRequester extends AbstractXmlServerRequester {
	
    private List<LdapAuthListData> users;
    private List<LdapAuthListData> groups;

    private final int serverId;
    
    public LdapServerGetUsersGroupsRequester(int serverId, Host host){
        super(host, "/nbc/compress/remoteauth/ldapGetUsersGroups");
        this.serverId = serverId;
    }
    
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints.addParameter("serverId", serverId);
        return hints;
    }
    
    @SuppressWarnings("unchecked")
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        Object object = input.readObject();
        if(object instanceof List){
            // The reply List must hold at least two elements, or get throws
            // IndexOutOfBoundsException. The inner lists' element types are not checked.
            users = (List<LdapAuthListData>) ((List<?>)object).get(0);
            groups = (List<LdapAuthListData>) ((List<?>)object).get(1);
        }
    }

    /**
     * Returns null, like getGroups, when the reply was not a List or has not been handled yet.
     */
    public List<LdapAuthListData> getUsers(){
        return users;
    }

    public List<LdapAuthListData> getGroups(){
        return groups;
    }

}
