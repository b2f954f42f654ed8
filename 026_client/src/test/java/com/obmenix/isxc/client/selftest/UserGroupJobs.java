/*
 * Runs the user and group checks in order against the workbench's service. Each change is followed
 * by a wait of up to a given number of seconds for the service's lists to show it. The LDAP steps
 * add a server, use its id to rename it, bind-test it alongside an unknown host, and then delete
 * it. The guest user is created by printing a SELFTEST SERVER line, which the launching test turns
 * into a call on the server, so the check polls until the user appears. Terminating this client's
 * own session comes last because its event restarts the workbench, and run returns that call's
 * result.
 */
package com.obmenix.isxc.client.selftest;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.PlatformUI;

import com.netbotz.model.usergroup.LdapAuthListData;
import com.netbotz.model.usergroup.LdapAuthServerConfig;
import com.netbotz.model.usergroup.LoginListData;
import com.obmenix.isxc.eventsystem.ServerEventHandler;
import com.obmenix.isxc.permissions.model.IRolesService;
import com.obmenix.isxc.usergroups.model.IUserAndUserGroupsService;
import com.obmenix.varlib.model.usergroup.Group;
import com.obmenix.varlib.model.usergroup.User;

/**
 * The users and groups jobs, through the service the program loads: the role families this part
 * contributes; the users, groups and LDAP
 * servers listed at the start; an LDAP server added, updated, bind-tested and deleted; a user and a
 * group deleted; the logged-in sessions listed and this client's own terminated, which restarts it.
 */
final class UserGroupJobs {

	private UserGroupJobs() {
	}

	/**
	 * @return whether the session was terminated (its event then restarts the workbench)
	 */
	static boolean run(SelfTestApp app) throws Exception {
		IRolesService roles = PlatformUI.getWorkbench().getService(IRolesService.class);
		// containsAll lets other role families be present; ROLE_NBC_ADMIN must display as
		// Administrator.
		app.check("the role families of this part are contributed, with their display strings", () -> roles
				.getRolesFamilies().containsAll(List.of("ROLE_NBC", "ROLE_SMA"))
				&& roles.getDisplayString("ROLE_NBC", "ROLE_NBC_ADMIN").equals("Administrator"));
		IUserAndUserGroupsService service = PlatformUI.getWorkbench().getService(IUserAndUserGroupsService.class);
		app.check("the users, groups and LDAP servers are listed at the start", () -> usernames(service)
				.containsAll(List.of("admin", "operator")) && groupNames(service).containsAll(List.of("Administrators",
						"Operators")) && ldapServer(service, "Corporate Directory") != null);

		// Built from getDefaultLdapServerConfig with only the label and host set; the check needs
		// updateAuthServer to return true and the label to be listed within 10 seconds.
		LdapAuthServerConfig config = service.getDefaultLdapServerConfig();
		config.setLabel("Branch Directory");
		config.setHost("ldap.example.com");
		app.check("an LDAP server added is listed", () -> service.updateAuthServer(config, new ArrayList<LdapAuthListData>(),
				new ArrayList<LdapAuthListData>()) && SelfTestApp.waitFor(() -> ldapServer(service, "Branch Directory") != null, 10));
		LdapAuthServerConfig changed = service.getDefaultLdapServerConfig();
		// The id of the server just added ties this config to it, so the update renames that
		// server, and the old label must then be gone.
		changed.setServerId(ldapServer(service, "Branch Directory").getServerId());
		changed.setLabel("Branch Office Directory");
		changed.setHost("ldap.example.com");
		app.check("an LDAP server updated is listed as the server now holds it", () -> service.updateAuthServer(changed,
				new ArrayList<LdapAuthListData>(), new ArrayList<LdapAuthListData>())
				&& SelfTestApp.waitFor(() -> ldapServer(service, "Branch Office Directory") != null, 10)
				&& ldapServer(service, "Branch Directory") == null);
		// The same defaults with only the host changed; its container list must be empty, while
		// the renamed server's must include the people container.
		LdapAuthServerConfig unknown = service.getDefaultLdapServerConfig();
		unknown.setHost("ldap.invalid");
		app.check("a bind test finds the directory's containers, and none on an unknown host", () -> service
				.getContainers(changed).toString().contains("ou=people,dc=example,dc=com")
				&& service.getContainers(unknown).isEmpty());
		app.check("an LDAP server deleted is no longer listed", () -> service.deleteAuthServer(
				ldapServer(service, "Branch Office Directory"))
				&& SelfTestApp.waitFor(() -> ldapServer(service, "Branch Office Directory") == null, 10));

		// readOutput in WorkbenchJobsTest reads this line and calls server.addUser(3, "guest",
		// "guest"); the check then allows 20 seconds for guest to be listed.
		System.out.println("SELFTEST: SERVER addUser 3 guest");
		app.check("a user deleted is no longer listed", () -> SelfTestApp.waitFor(() -> usernames(service).contains(
				"guest"), 20) && service.deleteUser(user(service, "guest"))
				&& SelfTestApp.waitFor(() -> !usernames(service).contains("guest"), 10));
		app.check("a group deleted is no longer listed", () -> service.deleteGroup(group(service, "Operators"))
				&& SelfTestApp.waitFor(() -> !groupNames(service).contains("Operators"), 10));

		// The session id from ServerEventHandler picks this client out of the logged-in users, and
		// that entry must carry the username admin.
		String ownSession = ServerEventHandler.getInstance().getSessionId();
		app.check("the logged-in sessions hold this client's", () -> service.getLoggedInUsers().stream()
				.anyMatch(each -> each.getSessionId().equals(ownSession) && each.getUsername().equals("admin")));
		// Registered first so the answer is in place when the Session Terminated prompt comes.
		app.answer("Session Terminated", "OK", true);
		return service.terminateSession(ownSession, LoginListData.ClientType.CLIENT, "admin", "127.0.0.1");
	}

	private static List<String> usernames(IUserAndUserGroupsService service) {
		// Usernames in the order getUsers returns them.
		return service.getUsers().stream().map(User::getUsername).toList();
	}

	private static List<String> groupNames(IUserAndUserGroupsService service) {
		return service.getGroups().stream().map(Group::getName).toList();
	}

	private static User user(IUserAndUserGroupsService service, String username) {
		// get throws when no user has that name.
		return service.getUsers().stream().filter(each -> each.getUsername().equals(username)).findFirst().get();
	}

	private static Group group(IUserAndUserGroupsService service, String name) {
		return service.getGroups().stream().filter(each -> each.getName().equals(name)).findFirst().get();
	}

	private static LdapAuthServerConfig ldapServer(IUserAndUserGroupsService service, String label) {
		// Returns null when no server has the label; calling equals on the argument copes with
		// servers whose label is null.
		return service.getAuthServers().stream().filter(each -> label.equals(each.getLabel())).findFirst().orElse(null);
	}
}
