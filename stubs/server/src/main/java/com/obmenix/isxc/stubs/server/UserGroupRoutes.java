/* Stand-in for the central server: its users and groups, LDAP servers and logged-in sessions. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import com.netbotz.model.usergroup.AuthServerConfig;
import com.netbotz.model.usergroup.AuthServerConfigEvent;
import com.netbotz.model.usergroup.GlobalAuthConfig;
import com.netbotz.model.usergroup.LdapAuthListData;
import com.netbotz.model.usergroup.LdapAuthServerConfig;
import com.netbotz.model.usergroup.LoginListData;
import com.netbotz.xfer.Decoder;
import com.netbotz.xfer.events.ForceLogoutEvent;
import com.netbotz.xfer.events.ServerEvent;
import com.netbotz.xfer.events.UserGroupEvent;
import com.obmenix.varlib.model.usergroup.Group;
import com.obmenix.varlib.model.usergroup.User;
import com.sun.net.httpserver.HttpExchange;

/**
 * The users (those of the server's state), their groups, the LDAP servers it asks, with the users and
 * groups of each that may log in, its global authentication settings and the sessions of the
 * logged-in clients. A bind test talks to no directory: it succeeds for a host of the seed's LDAP
 * servers, with that directory's containers. Each change goes out on the event streams; terminating
 * a session tells that session alone. Thread-safe: each answer runs alone.
 */
final class UserGroupRoutes {

	static final String							TERMINATED		= "session.terminated.by.admin.msg";

	private final ServerState					state;
	private final CentralServer					server;
	private final Consumer<ServerEvent>			events;
	private final Map<String, Group>			groups			= new LinkedHashMap<String, Group>();
	private final Map<Integer, Seed.SeedLdapServer>	ldapServers	= new LinkedHashMap<Integer, Seed.SeedLdapServer>();
	private final Map<String, List<String>>		directories		= new LinkedHashMap<String, List<String>>();
	private GlobalAuthConfig					globalAuthConfig	= new GlobalAuthConfig();
	private int									lastServerId;

	UserGroupRoutes(Seed seed, ServerState state, CentralServer server) {
		this.state = state;
		this.server = server;
		events = server::sendEvent;
		for (Group group : seed.userGroups) {
			groups.put(group.getName(), group);
		}
		for (Seed.SeedLdapServer ldapServer : seed.ldapServers) {
			ldapServers.put(ldapServer.config.getServerId(), ldapServer);
			directories.put(ldapServer.config.getHost(), ldapServer.containers);
			lastServerId = Math.max(lastServerId, ldapServer.config.getServerId());
		}
	}

	synchronized void list(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, state.getUsers(), new ArrayList<Group>(groups.values()));
	}

	synchronized void deleteUser(HttpExchange exchange, String username) throws IOException {
		User user = state.removeUser(CentralServer.formParameters(exchange).get("username"));
		if (user == null) {
			CentralServer.replyText(exchange, 404, "No such user");
			return;
		}
		CentralServer.replyEmpty(exchange);
		events.accept(new UserGroupEvent((short) 1, user));
	}

	synchronized void deleteGroup(HttpExchange exchange, String username) throws IOException {
		Group group = groups.remove(CentralServer.formParameters(exchange).get("group"));
		if (group == null) {
			CentralServer.replyText(exchange, 404, "No such group");
			return;
		}
		CentralServer.replyEmpty(exchange);
		events.accept(new UserGroupEvent((short) 5, group));
	}

	synchronized void listServers(HttpExchange exchange, String username) throws IOException {
		ArrayList<AuthServerConfig> configs = new ArrayList<AuthServerConfig>();
		ldapServers.values().forEach(each -> configs.add(each.config));
		CentralServer.replyObjects(exchange, configs);
	}

	/**
	 * Replies a list of the server's users and its groups that may log in.
	 */
	synchronized void usersAndGroups(HttpExchange exchange, String username) throws IOException {
		Seed.SeedLdapServer ldapServer = ldapServers.get(
				Integer.valueOf(CentralServer.formParameters(exchange).get("serverId")));
		if (ldapServer == null) {
			CentralServer.replyText(exchange, 404, "No such LDAP server");
			return;
		}
		CentralServer.replyObjects(exchange, new ArrayList<Object>(List.of(ldapServer.users, ldapServer.groups)));
	}

	synchronized void addServer(HttpExchange exchange, String username) throws IOException {
		Seed.SeedLdapServer ldapServer = ldapServer(CentralServer.formParameters(exchange));
		ldapServer.config.setServerId(++lastServerId);
		ldapServers.put(ldapServer.config.getServerId(), ldapServer);
		CentralServer.replyEmpty(exchange);
		events.accept(new AuthServerConfigEvent(AuthServerConfigEvent.Type.CREATE, ldapServer.config,
				ldapServer.users, ldapServer.groups));
	}

	synchronized void updateServer(HttpExchange exchange, String username) throws IOException {
		Seed.SeedLdapServer ldapServer = ldapServer(CentralServer.formParameters(exchange));
		if (!ldapServers.containsKey(ldapServer.config.getServerId())) {
			CentralServer.replyText(exchange, 404, "No such LDAP server");
			return;
		}
		ldapServers.put(ldapServer.config.getServerId(), ldapServer);
		CentralServer.replyEmpty(exchange);
		events.accept(new AuthServerConfigEvent(AuthServerConfigEvent.Type.UPDATE, ldapServer.config,
				ldapServer.users, ldapServer.groups));
	}

	synchronized void deleteServer(HttpExchange exchange, String username) throws IOException {
		Seed.SeedLdapServer ldapServer = ldapServers.remove(
				Integer.valueOf(CentralServer.formParameters(exchange).get("serverId")));
		CentralServer.replyEmpty(exchange);
		if (ldapServer != null) {
			events.accept(new AuthServerConfigEvent(AuthServerConfigEvent.Type.DELETE, ldapServer.config,
					ldapServer.users, ldapServer.groups));
		}
	}

	/**
	 * Replies true and the directory's containers for a known host, false for any other.
	 */
	synchronized void bindTest(HttpExchange exchange, String username) throws IOException {
		LdapAuthServerConfig config = (LdapAuthServerConfig) Decoder
				.fromXml(CentralServer.formParameters(exchange).get("config"));
		List<String> containers = directories.get(config.getHost());
		if (containers == null) {
			CentralServer.replyObjects(exchange, Boolean.FALSE);
			return;
		}
		ArrayList<LdapName> names = new ArrayList<LdapName>();
		for (String container : containers) {
			names.add(name(container));
		}
		CentralServer.replyObjects(exchange, Boolean.TRUE, names);
	}

	/**
	 * Replies the names, under the container, of the directory's users and groups: those of the LDAP
	 * servers on its host.
	 */
	synchronized void userGroupList(HttpExchange exchange, String username) throws IOException {
		Map<String, String> parameters = CentralServer.formParameters(exchange);
		LdapAuthServerConfig config = (LdapAuthServerConfig) Decoder.fromXml(parameters.get("config"));
		String container = Decoder.fromXml(parameters.get("dn")).toString();
		ArrayList<LdapName> users = new ArrayList<LdapName>();
		ArrayList<LdapName> groupNames = new ArrayList<LdapName>();
		for (Seed.SeedLdapServer ldapServer : ldapServers.values()) {
			if (ldapServer.config.getHost().equals(config.getHost())) {
				ldapServer.users.forEach(user -> users.add(name("uid=" + user.getName() + "," + container)));
				ldapServer.groups.forEach(group -> groupNames.add(name("cn=" + group.getName() + "," + container)));
			}
		}
		CentralServer.replyObjects(exchange, new ArrayList<Object>(List.of(users, groupNames)));
	}

	synchronized void getGlobalAuthConfig(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, globalAuthConfig);
	}

	synchronized void setGlobalAuthConfig(HttpExchange exchange, String username) throws IOException {
		globalAuthConfig = (GlobalAuthConfig) Decoder.fromXml(CentralServer.formParameters(exchange).get("globalAuthConfig"));
		CentralServer.replyObjects(exchange);
	}

	synchronized void sessions(HttpExchange exchange, String username) throws IOException {
		ArrayList<LoginListData> sessions = new ArrayList<LoginListData>();
		// Every session is listed as a CLIENT at 127.0.0.1. Those are fixed values in this stub,
		// not each session's own client type and address.
		server.getSessionUsers().forEach((id, user) -> sessions
				.add(new LoginListData(id, LoginListData.ClientType.CLIENT, user, "127.0.0.1")));
		CentralServer.replyObjects(exchange, sessions);
	}

	/**
	 * Replies whether there was such a session, then tells it that an administrator ended it.
	 */
	synchronized void terminate(HttpExchange exchange, String username) throws IOException {
		String sessionId = CentralServer.formParameters(exchange).get("sessionId");
		boolean known = server.getSessionUsers().containsKey(sessionId);
		CentralServer.replyObjects(exchange, Boolean.valueOf(known));
		if (known) {
			server.sendEvent(sessionId, new ForceLogoutEvent(TERMINATED));
		}
	}

	synchronized List<String> getGroupNames() {
		return new ArrayList<String>(groups.keySet());
	}

	/**
	 * @return the labels of the LDAP servers
	 */
	synchronized List<String> getLdapServers() {
		List<String> labels = new ArrayList<String>();
		ldapServers.values().forEach(each -> labels.add(each.config.getLabel()));
		return labels;
	}

	@SuppressWarnings("unchecked")
	private static Seed.SeedLdapServer ldapServer(Map<String, String> parameters) {
		Seed.SeedLdapServer ldapServer = new Seed.SeedLdapServer();
		ldapServer.config = (LdapAuthServerConfig) Decoder.fromXml(parameters.get("config"));
		ldapServer.users = (List<LdapAuthListData>) Decoder.fromXml(parameters.get("users"));
		ldapServer.groups = (List<LdapAuthListData>) Decoder.fromXml(parameters.get("groups"));
		return ldapServer;
	}

	private static LdapName name(String name) {
		try {
			return new LdapName(name);
		} catch (InvalidNameException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
