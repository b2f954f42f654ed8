/*
 * Contract of a startup service covering local and directory users and groups, the directory
 * authentication servers and their selected entries, login sessions and the global authentication
 * settings. Listeners registered through the add and remove methods are the targets of the change
 * callbacks.
 */
package com.obmenix.isxc.usergroups.model;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.usergroup.Group;
import com.obmenix.varlib.model.usergroup.User;
import com.netbotz.model.usergroup.GlobalAuthConfig;
import com.netbotz.model.usergroup.LdapAuthListData;
import com.netbotz.model.usergroup.LdapAuthServerConfig;
import com.netbotz.model.usergroup.LoginListData;

import java.util.List;
import java.util.Map;

import javax.naming.ldap.LdapName;

public interface IUserAndUserGroupsService extends IStartupService {
    List<User> getUsers();

    List<User> getLocalUsers();

    List<Group> getGroups();

    List<Group> getLocalGroups();

    boolean deleteGroup(Group group);

    boolean deleteUser(User user);

    void addUserAndUserGroupListener(IUserAndUserGroupListener listener);

    void removeUserAndUserGroupListener(IUserAndUserGroupListener listener);

    boolean isUniqueUsername(String username);

    Object[] getLdapEntitiesOnServer(LdapName baseDn, LdapAuthServerConfig server);

    boolean isDuplicateName(String entityName, LdapAuthServerConfig server);

    boolean isDuplicateGroupName(String groupName);


    List<LdapName> getContainers(LdapAuthServerConfig server);

    /**
     * Keys are LdapNameType.Type constants, so one call returns a server's selected entries
     * grouped by kind.
     */
    Map<Enum<LdapNameType.Type>, List<LdapAuthListData>> getSelectedOnServer(int authServer);

    boolean isUniqueGroupname(String groupName);

    LdapAuthServerConfig getDefaultLdapServerConfig();

    /**
     * Takes the server configuration with the entries to add and to remove in a single call and
     * reports the outcome as a boolean.
     */
    boolean updateAuthServer(LdapAuthServerConfig ad,
            List<LdapAuthListData> addedEntries,
            List<LdapAuthListData> removedEntries);

    List<LdapAuthServerConfig> getAuthServers();

    boolean deleteAuthServer(LdapAuthServerConfig server);

    LdapAuthServerConfig getAuthServer(int authServer, LdapNameType.Type type);

    List<LoginListData> getLoggedInUsers();
    
    GlobalAuthConfig getGlobalAuthConfig(); 
    
    void setGlobalAuthConfig(GlobalAuthConfig globalAuthConfig);

    /**
     * The session is named by its id together with client type, user name and host address.
     */
    boolean terminateSession(String sessionId, LoginListData.ClientType clientType, String username, String hostAddress);
}
