/*
 * Keeps a client-side cache of users, groups and LDAP authentication servers, filled by requests
 * to the host and kept current by channel events. loadModel fills three maps, fetching data only
 * for administrators, and then subscribes to the event channel. The event handlers add, remove or
 * replace entries and pass the affected object to the registered listeners. Query methods read the
 * maps. The write operations send requesters to the host and leave the users and groups maps to
 * the event handlers. Each server's selected LDAP users and groups live in LdapServerInfo lists
 * that several methods read and edit in place, so callers share those lists.
 */
package com.obmenix.isxc.usergroups.model.internal;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.isxc.usergroups.model.IUserAndUserGroupListener;
import com.obmenix.isxc.usergroups.model.IUserAndUserGroupsService;
import com.obmenix.isxc.usergroups.model.LdapNameType;
import com.obmenix.isxc.usergroups.model.LdapNameType.Type;
import com.obmenix.isxc.usergroups.model.Messages;
import com.obmenix.isxc.usergroups.model.internal.requesters.TerminateSessionRequester;
import com.obmenix.isxc.usergroups.model.internal.requesters.UserLoginListRequester;
import com.obmenix.isxc.usergroups.model.requesters.AddLdapServerRequester;
import com.obmenix.isxc.usergroups.model.requesters.AuthServerDeleteRequester;
import com.obmenix.isxc.usergroups.model.requesters.AuthServerListRequester;
import com.obmenix.isxc.usergroups.model.requesters.DeleteGroupRequester;
import com.obmenix.isxc.usergroups.model.requesters.DeleteUserRequester;
import com.obmenix.isxc.usergroups.model.requesters.GetGlobalAuthConfigRequester;
import com.obmenix.isxc.usergroups.model.requesters.LdapBindTestRequester;
import com.obmenix.isxc.usergroups.model.requesters.LdapServerGetUsersGroupsRequester;
import com.obmenix.isxc.usergroups.model.requesters.LdapUserGroupListRequester;
import com.obmenix.isxc.usergroups.model.requesters.SetGlobalAuthConfigRequester;
import com.obmenix.isxc.usergroups.model.requesters.UpdateLdapServerRequester;
import com.obmenix.isxc.usergroups.model.requesters.UserAndGroupListRequester;
import com.obmenix.varlib.model.usergroup.Group;
import com.obmenix.varlib.model.usergroup.IUser;
import com.obmenix.varlib.model.usergroup.User;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.usergroup.AuthServerConfig;
import com.netbotz.model.usergroup.AuthServerConfigEvent;
import com.netbotz.model.usergroup.GlobalAuthConfig;
import com.netbotz.model.usergroup.LdapAuthListData;
import com.netbotz.model.usergroup.LdapAuthServerConfig;
import com.netbotz.model.usergroup.LdapRemoteUser;
import com.netbotz.model.usergroup.LoginListData;
import com.netbotz.model.usergroup.LoginListData.ClientType;
import com.netbotz.model.usergroup.RemoteGroup;
import com.netbotz.model.usergroup.RemoteUser;
import com.netbotz.net.url.HttpError;
import com.netbotz.xfer.events.UserGroupEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class UserAndUserGroupsService extends AbstractStartupService implements EventChannelListener, IUserAndUserGroupsService {

	/**
	 * Pairs one LDAP server configuration with the user and group entries selected on it. The
	 * lists are held by reference rather than copied, so edits made through getSelectedOnServer
	 * change them here.
	 */
	public static class LdapServerInfo
	{
		private final LdapAuthServerConfig ldapserverConfig;
		private List<LdapAuthListData> users;
		private List<LdapAuthListData> usergroups;

		LdapServerInfo(LdapAuthServerConfig serverConfig, List<LdapAuthListData> users, List<LdapAuthListData> groups) {
			this.ldapserverConfig = serverConfig;
			this.users = users;
			this.usergroups = groups;
		}

		public LdapAuthServerConfig getLdapserverConfig() {
			return ldapserverConfig;
		}

		public List<LdapAuthListData> getUsers() {
			return users;
		}

		public void setUsers(List<LdapAuthListData> users) {
			this.users = users;
		}

		public List<LdapAuthListData> getUsergroups() {
			return usergroups;
		}

		public void setUsergroups(List<LdapAuthListData> usergroups) {
			this.usergroups = usergroups;
		}

	}	
	/**
	 * Cached groups and users keyed by id. Both are null until loadModel runs and are replaced
	 * with new maps on each call, so readers must run after a load.
	 */
	Map<Integer, Group> groups;
	Map<Integer, User> users;

	/**
	 * Cached LDAP servers keyed by server id, each carrying its selected users and groups.
	 */
	Map<Integer, LdapServerInfo> authServers;

	/**
	 * Listeners that the event handlers call in registration order; adding one that is already
	 * present does nothing.
	 */
	private final List<IUserAndUserGroupListener> listeners = new ArrayList<>();

	@Override
	public String getTaskMessage() {
		return Messages.loadingUsersAndGroups;
	}

	@Override
	public boolean loadModel() {
		// The maps are rebuilt before the admin check, so a non-administrator ends with empty
		// caches and a true result.
		boolean result = false;
		groups = new HashMap<>();
		users = new HashMap<>();
		authServers = new HashMap<>();
		if (ServerConnectionData.getInstance().isAdministrator()) {
			UserAndGroupListRequester requester = new UserAndGroupListRequester(ServerConnectionData.getInstance().getHost(), true);
			requester.run();
			if( requester.isSuccess() ) {

				for( Group group : requester.getGroups() ) {
					groups.put(group.getGroupId(), group);
				}
				for( User user : requester.getUsers() ) {
					int userId = -1;
					// A user whose id getter throws gets its hash code as the id, and that id is
					// written back onto the user so it still has a map key. For example, a hash of
					// 12345 becomes both the key and the user's id.
					try {
						userId = user.getUserId();						
					} catch (Exception e) {
						userId = user.hashCode();
						user.setUserId(userId);
					}
					users.put(userId, user);
				}
				AuthServerListRequester authRequester = new AuthServerListRequester(ServerConnectionData.getInstance().getHost());
				authRequester.run();
				if (authRequester.isSuccess()) {
					List<AuthServerConfig> servers = authRequester.getConfigs();
					for (AuthServerConfig authServerConfig : servers) {
						// Each server's selected users and groups need a separate request. A
						// server whose request fails is left out of authServers but does not fail
						// the load.
						LdapServerGetUsersGroupsRequester lsgugr = new LdapServerGetUsersGroupsRequester(authServerConfig.getServerId(),
								ServerConnectionData.getInstance().getHost());
						lsgugr.run();
						if (lsgugr.isSuccess()) {
							// The cast assumes every listed config is an LdapAuthServerConfig; any
							// other subtype throws ClassCastException here.
							LdapAuthServerConfig server = (LdapAuthServerConfig) authServerConfig;
							authServers.put(server.getServerId(), new LdapServerInfo( server, lsgugr.getUsers(), lsgugr.getGroups()));
						}
					}
					// True requires both the user and group list and the server list to succeed;
					// the per-server failures above do not change it.
					result = true;
					// Subscription happens only after the maps are filled.
					EventChannel.getInstance().subscribe( this, true );			
				}
			}
		} else {
			//not an admin, just assume the load model succeeded
			result = true;
		}

		return result;
	}

	@Override
	public void unloadModel() {
		EventChannel.getInstance().unsubscribe( this );

	}


	@Override
	public boolean isUniqueUsername( String userName ) {
		boolean result = true;
		Collection<User> values = users.values();
		for (User user : values) {
			if( user.getUsername().equals( userName )) {
				result = false;
				break;
			}
		}
		return result;
	}

	@Override
	public boolean isUniqueGroupname(String groupName) {
		boolean result = true;
		Collection<Group> values = groups.values();
		for (Group group : values) {
			if( group.getName().equals( groupName )) {
				result = false;
				break;
			}
		}
		return result;
	}


	/**
	 * A created server is added with the user and group lists from its event, an update reloads
	 * the whole model, and a delete drops the server. Each case then notifies listeners with the
	 * event itself, not a user or group. Any other type changes nothing.
	 */
	private void handleEventChannel( AuthServerConfigEvent asce ) {
		AuthServerConfigEvent.Type incomingType = asce.getType();
		if( incomingType.equals( AuthServerConfigEvent.Type.CREATE )) {
			asce.getAuthServerConfig().getServerId();
			authServers.put( asce.getAuthServerConfig().getServerId(), new LdapServerInfo((LdapAuthServerConfig)asce.getAuthServerConfig(), temp( asce.getUsers()), temp( asce.getGroups())) );
			notifyUserOrUserGroupAdded(asce);
		}
		else if( incomingType.equals( AuthServerConfigEvent.Type.UPDATE )) {
			// Reloading rebuilds all three maps from the host rather than patching the one server.
			loadModel();
			notifyUserOrUserGroupUpdated(asce);
		}
		else if( incomingType.equals( AuthServerConfigEvent.Type.DELETE )) {
			authServers.remove( asce.getAuthServerConfig().getServerId() );
			notifyUserOrUserGroupRemoved(asce);
		}
	}
	/**
	 * Copies each element into a new typed list by casting. An element that is not
	 * LdapAuthListData throws ClassCastException, and an empty input gives an empty list.
	 */
	private List<LdapAuthListData> temp( List<?> data)
	{
		List<LdapAuthListData> ladel = new ArrayList<>();
		for (Object ladel2 : data) {
			ladel.add((LdapAuthListData) ladel2);
		}
		return  ladel;
	}
	/**
	 * Dispatches on the numeric event type. Cases 0, 1, 2 and 7 act on the event's user, and cases
	 * 4, 5 and 6 act on its group. Any other value changes nothing and notifies nobody.
	 */
	private void handleEventChannel( UserGroupEvent ugle ) {
		Object userOrGroup = null;
		switch (ugle.getEventType()) {
		case 0:
			users.put(ugle.getUser().getUserId(), ugle.getUser());
			userOrGroup = ugle.getUser();
			notifyUserOrUserGroupAdded(userOrGroup);
			break;
		case 1:
			users.remove(ugle.getUser().getUserId());
			userOrGroup = ugle.getUser();
			notifyUserOrUserGroupRemoved(userOrGroup);
			break;
		case 2:
			// For an LDAP user, the cached selection entries are updated as well, so the server
			// lists show the same admin flag and name as the user.
			if( ugle.getUser() instanceof LdapRemoteUser ) {
				updateAuthServerModelWithRemoteUserAdminSetting(ugle.getUser());
			}
			users.put(ugle.getUser().getUserId(), ugle.getUser());
			userOrGroup = ugle.getUser();
			notifyUserOrUserGroupUpdated(userOrGroup);
			break;
		case 4:
			groups.put(ugle.getGroup().getGroupId(), ugle.getGroup());
			userOrGroup = ugle.getGroup();
			notifyUserOrUserGroupAdded(userOrGroup);
			break;
		case 5:
			groups.remove(ugle.getGroup().getGroupId());
			userOrGroup = ugle.getGroup();
			notifyUserOrUserGroupRemoved(userOrGroup);
			break;
		case 6:
			// This case reloads the whole model first, so the event's group is put over the
			// freshly loaded copy.
			loadModel();
			groups.put(ugle.getGroup().getGroupId(), ugle.getGroup());
			userOrGroup = ugle.getGroup();
			notifyUserOrUserGroupUpdated(userOrGroup);
			break;
		case 7:
			if( ugle.getUser() instanceof LdapRemoteUser ) {
				updateAuthServerModelWithRemoteUserAdminSetting(ugle.getUser());
			}
			users.put(ugle.getUser().getUserId(), ugle.getUser());
			userOrGroup = ugle.getUser();
			notifyUserOrUserGroupUpdated(userOrGroup);
			break;
		default:
			break;	//don't send notifications, no action taken above
		}
	}
	/**
	 * On each cached server, finds the first selected user entry whose id equals the user's id and
	 * overwrites its admin flag and display name in place. Servers with no match are left
	 * unchanged.
	 */
	private void updateAuthServerModelWithRemoteUserAdminSetting(IUser user) {
		if( user instanceof LdapRemoteUser ) {
			LdapRemoteUser ldapUser = (LdapRemoteUser) user;
			List<LdapAuthServerConfig> serverConfigs = getAuthServers();
			for (LdapAuthServerConfig authServerConfig : serverConfigs) {
				List<LdapAuthListData> authdata = getSelectedOnServer(authServerConfig.getServerId()).get(Type.users);
				for (LdapAuthListData ldapAuthListDatum : authdata) {
					if( ldapAuthListDatum.getId().equals( ldapUser.getUserId() )) {
						ldapAuthListDatum.setNbcAdmin( ldapUser.isExplicitAdmin());
						ldapAuthListDatum.setName( ldapUser.getFullName() );
						break;
					}
				}
			}
		}
	}
	/**
	 * Listeners are called synchronously in list order with whatever object the handler passed: a
	 * user, a group or an AuthServerConfigEvent.
	 */
	private void notifyUserOrUserGroupAdded(Object userOrUserGroup) {
		for( IUserAndUserGroupListener listener : listeners ) {
			listener.userOrGroupAdded( userOrUserGroup);
		}

	}

	private void notifyUserOrUserGroupRemoved(Object userOrUserGroup) {
		for( IUserAndUserGroupListener listener : listeners ) {
			listener.userOrGroupRemoved( userOrUserGroup);
		}

	}

	private void notifyUserOrUserGroupUpdated(Object userOrUserGroup) {
		for( IUserAndUserGroupListener listener : listeners ) {
			listener.userOrGroupUpdated( userOrUserGroup);
		}

	}
	@Override
	public List<Group> getGroups() {
		// Returns a copy, so later cache changes do not show in the returned list.
		return new ArrayList<Group>( groups.values() );
	}

	@Override
	public List<User> getUsers() {
		return new ArrayList<User>( users.values() );
	}

	@Override
	public List<User> getLocalUsers() {
		List<User> localUsers = new ArrayList<>();
		for( User user : users.values() ) {
			if( !( user instanceof RemoteUser )) {
				localUsers.add( user );
			}
		}
		return localUsers;
	}

	@Override
	public List<Group> getLocalGroups() {
		List<Group> localGroups = new ArrayList<>();
		for( Group group : groups.values() ) {
			if( !( group instanceof RemoteGroup )) {
				localGroups.add( group );
			}
		}
		return localGroups;
	}

	@Override
	public List<LdapAuthServerConfig> getAuthServers() {
		// Lists the configs in HashMap iteration order, which has no fixed sequence.
		ArrayList<LdapAuthServerConfig> servers = new ArrayList<>();
		for (LdapServerInfo serverInfo : authServers.values()) {
			servers.add(serverInfo.getLdapserverConfig());
		}	
		return servers;
	}

	@Override
	public boolean deleteAuthServer(LdapAuthServerConfig server) {
		// Only sends the delete and returns the request's success flag; the cache is not changed
		// here.
		AuthServerDeleteRequester asdr = new AuthServerDeleteRequester(server.getServerId(), ServerConnectionData.getInstance().getHost());
		asdr.run();
		return asdr.isSuccess();
	}

	@Override
	public Map<Enum<Type>, List<LdapAuthListData>> getSelectedOnServer(int serverId) {
		Map<Enum<Type>, List<LdapAuthListData>> selected = new HashMap<>();
		List<LdapAuthListData> selectedUsers;
		List<LdapAuthListData> selectedGroups;
		if (authServers.containsKey(serverId)) {
			selectedUsers = authServers.get(serverId).getUsers();
			selectedGroups = authServers.get(serverId).getUsergroups();
		} else {
			selectedUsers = new ArrayList<>();
			selectedGroups = new ArrayList<>();
		}
		selected.put(Type.users, selectedUsers);
		selected.put(Type.groups, selectedGroups);
		return selected;
	}

	/**
	 * Returns the live cached group list for a known id, or a new empty list otherwise.
	 */
	public List<LdapAuthListData> getSelectedGroupsOnServer(int serverId) {
		List<LdapAuthListData> groups;
		if (authServers.containsKey(serverId)) {
			groups = authServers.get(serverId).getUsergroups();
		} else {
			groups = new ArrayList<>();
		}
		return groups;


	}

	@Override
	public LdapAuthServerConfig getAuthServer(int userId, Type userGroupType) {
		LdapAuthServerConfig retValue = null;
		List<LdapAuthServerConfig> serverConfigs = getAuthServers();
		for (LdapAuthServerConfig authServerConfig : serverConfigs) {
			List<LdapAuthListData> authdata = getSelectedOnServer(authServerConfig.getServerId()).get(userGroupType);
			for (LdapAuthListData ldapAuthListDatum : authdata) {
				if( ldapAuthListDatum != null && ldapAuthListDatum.getId() != null && ldapAuthListDatum.getId().equals( userId )) {
					retValue = authServerConfig;
					break;
				}					
			}
		}
		return retValue;
	}

	@Override
	public Object[] getLdapEntitiesOnServer(LdapName ldapnamecontainer, LdapAuthServerConfig serverConfig) {
		Object[] retValue = null;
		LdapUserGroupListRequester luglr = new LdapUserGroupListRequester(serverConfig,ldapnamecontainer,ServerConnectionData.getInstance().getHost());
		luglr.run();
		if( luglr.isSuccess()) {
			List<LdapNameType> ldapNameTypeList = new ArrayList<>();
			List<LdapName> containerusers = luglr.getUsers();
			List<LdapName> containergroups = luglr.getGroups();
			if (!containerusers.isEmpty()) {
				for (LdapName ldapName : containerusers) {
					ldapNameTypeList.add(new LdapNameType(ldapName, Type.users));
				}
			}
			if (!containergroups.isEmpty()) {
				for (LdapName ldapName : containergroups) {
					ldapNameTypeList.add(new LdapNameType(ldapName, Type.groups));
				}
			}
			retValue = ldapNameTypeList.toArray();
		}
		return retValue;
	}

	@Override
	public List<LdapName> getContainers(LdapAuthServerConfig serverConfig) {
		LdapBindTestRequester lbtr = new LdapBindTestRequester(serverConfig,ServerConnectionData.getInstance().getHost());
		lbtr.run();
		List<LdapName> containers = new ArrayList<LdapName>();
		if( lbtr.isSuccess() ) {
			containers = lbtr.getContainers();
		}
		return containers;
	}

	/**
	 * True when any RDN's type is exactly "uid". For example, "uid=a,ou=people" gives true and
	 * "cn=a,ou=people" gives false.
	 */
	public static boolean isUserName(LdapName ldapName) {
		boolean isname = false;
		List<Rdn> rdns =  ldapName.getRdns();
		for (Rdn rdn : rdns) {
			if(rdn.getType().equals("uid")) {
				isname = true;
				break;
			}				
		}
		return isname;
	}

	@Override
	public LdapAuthServerConfig getDefaultLdapServerConfig() {
		// A blank config for a new server: empty label and password and LDAP type 0.
		LdapAuthServerConfig retValue = new LdapAuthServerConfig();
		retValue.setLabel("");
		retValue.setBindPassword("");
		retValue.setLdapType( 0 );
		return retValue;
	}

	@Override
	public boolean updateAuthServer( LdapAuthServerConfig authServer,	List<LdapAuthListData> remoteUsers, List<LdapAuthListData> remoteGroups ) {
		boolean result = false;
		boolean update = false;
		for (LdapAuthServerConfig serverconfig : getAuthServers()) {
			if( serverconfig.getServerId() == authServer.getServerId() ) {
				update = true;
				break;
			}
		}
		authServer.setServerType( 1 );
		if( update ) {
			UpdateLdapServerRequester updateServer = new UpdateLdapServerRequester( authServer, remoteUsers, remoteGroups , ServerConnectionData.getInstance().getHost());
			updateServer.run();
			if( updateServer.isSuccess()) {
				result = true;
			} else {
				throwRequesterError(updateServer.getHttpError());
			}
		} else {
			AddLdapServerRequester addServer = new AddLdapServerRequester( authServer, remoteUsers, remoteGroups , ServerConnectionData.getInstance().getHost());
			addServer.run();
			if( addServer.isSuccess() ) {
				result = true;
			} else {
				throwRequesterError(addServer.getHttpError());
			}
		}
		return result;
	}

	/**
	 * Uses the HTTP error's message when there is one and a fixed text otherwise; it always
	 * throws.
	 */
	private void throwRequesterError( HttpError error ) {
		String message = error != null ? error.getMessage() : "Failed to save remote authentication server";
		throw new IllegalArgumentException( message );
	}


	@Override
	public boolean deleteUser(User user) {
		boolean result = false;
		if( user instanceof LdapRemoteUser ) {
			LdapRemoteUser luser = (LdapRemoteUser) user;
			LdapAuthServerConfig lasc = getAuthServer(luser.getUserId(),Type.users);
			if( lasc != null ) {
				Map<Enum<Type>, List<LdapAuthListData>> selected = getSelectedOnServer(lasc.getServerId());
				List<LdapAuthListData> remoteUsers = selected.get(Type.users);
				Iterator<LdapAuthListData> iterator = remoteUsers.iterator();
				while( iterator.hasNext() ) {
					LdapAuthListData ldapAuthListData = iterator.next();
					// Every entry with this id is removed, not only the first, and the removal
					// edits the cached list before the request is sent.
					if( ldapAuthListData.getId().equals(user.getUserId()) ) {
						iterator.remove();
					}
				}
				List<LdapAuthListData> remoteGroups = selected.get(Type.groups);
				result = updateAuthServer(lasc, remoteUsers, remoteGroups);
			}
		} else {
			DeleteUserRequester dur = new DeleteUserRequester( user.getUsername() );
			dur.run();
			result = dur.isSuccess();
		}
		return result;
	}

	@Override
	public boolean deleteGroup(Group group) {
		boolean result = false;
		if( group instanceof RemoteGroup ) {
			try {
				RemoteGroup reggie = (RemoteGroup) group;
				LdapAuthServerConfig lasc = getAuthServer(reggie.getGroupId(),Type.groups);
				if( lasc != null ) {
					Map<Enum<Type>, List<LdapAuthListData>> selected = getSelectedOnServer(lasc.getServerId());
					List<LdapAuthListData> remoteGroups = selected.get(Type.groups);
					Iterator<LdapAuthListData> iterator = remoteGroups.iterator();
					while( iterator.hasNext() ) {
						LdapAuthListData ldapAuthListData = iterator.next();
						if( ldapAuthListData.getId().equals(reggie.getGroupId()) ) {
							iterator.remove();
						}
					}
					List<LdapAuthListData> remoteUsers = selected.get(Type.users);
					result = updateAuthServer(lasc, remoteUsers, remoteGroups);
				}
			} catch (Exception e) {
				result = false;
			}

		} else {
			DeleteGroupRequester dur = new DeleteGroupRequester( group.getName() );
			dur.run();
			result = dur.isSuccess();
		}
		return result;
	}


	@Override
	public boolean isDuplicateGroupName(String groupName) {
		boolean duplicateFound = false;
		List<Group> localGroups = getLocalGroups();
		for (Group localUser : localGroups) {
			if (localUser.getName().equals(groupName)) {
				duplicateFound = true;
				break;
			}
		}
		return duplicateFound;
	}


	@Override
	public boolean isDuplicateName(String username, LdapAuthServerConfig serverConfig) {
		boolean duplicateFound = isDuplicateLocalUser(username);
		if (!duplicateFound)
			duplicateFound = isDuplicateFromServer(username, serverConfig);
		return duplicateFound;
	}

	private boolean isDuplicateLocalUser(String username) {
		boolean duplicateFound = false;
		List<User> localUsers = getLocalUsers();
		for (User localUser : localUsers) {
			if (localUser.getUsername().equals(username)) {
				duplicateFound = true;
				break;
			}
		}
		return duplicateFound;
	}

	private boolean isDuplicateFromServer(String username, LdapAuthServerConfig serverConfig){
		boolean duplicateFound = false;
		for (LdapAuthServerConfig authServer : getAuthServers()) {
			// skip the server being edited, check all others
			if (authServer.getServerId() == serverConfig.getServerId())
				continue;
			for(LdapAuthListData ladel : getSelectedOnServer(authServer.getServerId()).get(Type.users)){
				if (ladel.getName().equals(username)) {
					duplicateFound = true;
					// The break leaves only the inner loop, so the remaining servers are still
					// scanned, but the result stays true.
					break;
				}
			}
		}
		return duplicateFound;
	}



	@Override
	public void addUserAndUserGroupListener( IUserAndUserGroupListener listener ) {
		if( ! listeners.contains( listener )) {
			listeners.add( listener );
		}
	}

	@Override
	public void removeUserAndUserGroupListener( IUserAndUserGroupListener listener ) {
		if( listeners.contains( listener )) {
			listeners.remove( listener );
		}
	}

	@Override
	public List<LoginListData> getLoggedInUsers() {
		List<LoginListData> result = null;
		UserLoginListRequester ullr = new UserLoginListRequester( ServerConnectionData.getInstance().getHost());
		ullr.run();
		if( ullr.isSuccess() ) {
			List<LoginListData> loginlist = ullr.getLoginList();
			result = loginlist;
		}
		return result;
	}

	@Override
	public GlobalAuthConfig getGlobalAuthConfig() {
		GlobalAuthConfig result = null;
		GetGlobalAuthConfigRequester req = new GetGlobalAuthConfigRequester( ServerConnectionData.getInstance().getHost() );
		req.run();
		if( req.isSuccess() ) {
			result = req.getGlobalAuthConfig();
		}
		return result;
	}

	@Override
	public void setGlobalAuthConfig(GlobalAuthConfig config) {
		SetGlobalAuthConfigRequester req = new SetGlobalAuthConfigRequester( ServerConnectionData.getInstance().getHost(), config );
		req.run();	
	}

	@Override
	public boolean terminateSession(String sessionId, ClientType clientType, String username, String clientIpAddress) {
		TerminateSessionRequester req = new TerminateSessionRequester( ServerConnectionData.getInstance().getHost(), sessionId, clientType, username, clientIpAddress );
		req.run();
		return req.isSuccess() && req.getResult();
	}

}
