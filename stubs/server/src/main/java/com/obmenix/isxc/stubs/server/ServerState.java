/* Stand-in for the central server: the state it keeps in memory. */
package com.obmenix.isxc.stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.netbotz.xfer.settings.ServerVersion;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Severity;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.usergroup.User;

/**
 * What the stand-in server holds, seeded at start: its version, the permissions it knows, the users
 * with their passwords, the device groups and the devices. Thread-safe; what it hands out is a copy or
 * never changes.
 */
final class ServerState {

	private final ServerVersion				version;
	private final Set<Permission>			permissions	= new HashSet<Permission>();
	private final Map<String, User>			users		= new HashMap<String, User>();
	private final Map<String, String>		passwords	= new HashMap<String, String>();
	private final Map<String, DeviceGroup>	groups		= new LinkedHashMap<String, DeviceGroup>();
	private final Map<String, Device>		devices		= new LinkedHashMap<String, Device>();
	private final Bot						server;

	ServerState(Seed seed) {
		version = new ServerVersion(seed.version, seed.macAddress);
		for (String name : seed.permissions) {
			permissions.add(Permission.createPermission(name));
		}
		for (Seed.SeedUser seedUser : seed.users) {
			User user = new User(seedUser.userId, seedUser.username, seedUser.admin);
			if (seedUser.grants != null) {
				for (Seed.Grant grant : seedUser.grants) {
					user.grantPermission(grant.group, Permission.createPermission(grant.permission));
				}
			}
			users.put(user.getUsername(), user);
			passwords.put(user.getUsername(), seedUser.password);
		}
		for (DeviceGroup group : seed.groups) {
			groups.put(group.getId(), copy(group));
		}
		for (Device device : seed.devices) {
			devices.put(device.getId(), device);
		}
		server = seed.server;
	}

	/**
	 * @return whether a user of that name has that password
	 */
	synchronized boolean isValidLogin(String username, String password) {
		return password.equals(passwords.get(username));
	}

	/**
	 * @return the user as sent to clients: without its password
	 */
	synchronized User getUser(String username) {
		return users.get(username);
	}

	synchronized ArrayList<User> getUsers() {
		return new ArrayList<User>(users.values());
	}

	/**
	 * Adds the user, who logs in with the password.
	 */
	synchronized void addUser(User user, String password) {
		users.put(user.getUsername(), user);
		passwords.put(user.getUsername(), password);
	}

	/**
	 * Removes the user, who can no longer log in.
	 * 
	 * @return the user, or null when there is none of that name
	 */
	synchronized User removeUser(String username) {
		passwords.remove(username);
		return users.remove(username);
	}

	/**
	 * @return the server's own appliance
	 */
	Bot getServer() {
		return server;
	}

	ServerVersion getVersion() {
		return version;
	}

	HashSet<Permission> getPermissions() {
		return new HashSet<Permission>(permissions);
	}

	synchronized ArrayList<DeviceGroup> getGroups() {
		ArrayList<DeviceGroup> copies = new ArrayList<DeviceGroup>();
		for (DeviceGroup group : groups.values()) {
			copies.add(copy(group));
		}
		return copies;
	}

	synchronized ArrayList<Device> getDevices() {
		return new ArrayList<Device>(devices.values());
	}

	/**
	 * Adds the device and puts it directly in the group.
	 * 
	 * @return the group as it is now
	 * @throws IllegalArgumentException when there is no such group
	 */
	synchronized DeviceGroup addDevice(Device device, String groupId) {
		DeviceGroup group = groups.get(groupId);
		if (group == null) {
			throw new IllegalArgumentException("No such device group: " + groupId);
		}
		devices.put(device.getId(), device);
		if (!group.getDeviceIds().contains(device.getId())) {
			group.getDeviceIds().add(device.getId());
		}
		return copy(group);
	}

	/**
	 * Removes the device and takes it out of its groups.
	 * 
	 * @return the groups it was in, as they are now
	 */
	synchronized ArrayList<DeviceGroup> removeDevice(String deviceId) {
		devices.remove(deviceId);
		ArrayList<DeviceGroup> changed = new ArrayList<DeviceGroup>();
		for (DeviceGroup group : groups.values()) {
			if (group.getDeviceIds() != null && group.getDeviceIds().remove(deviceId)) {
				changed.add(copy(group));
			}
		}
		return changed;
	}

	/**
	 * @return a group of the same id, label, parent and devices, with the worst severity of the devices
	 *         in it (all of them for the root); a seed group that lists no devices has none
	 */
	private DeviceGroup copy(DeviceGroup group) {
		DeviceGroup copy = new DeviceGroup(group.getId(), group.getLabel(), group.getParentId());
		if (group.getDeviceIds() != null) {
			copy.getDeviceIds().addAll(group.getDeviceIds());
		}
		Severity worst = Severity.NONE;
		for (Device device : devices.values()) {
			if (copy.isRoot() || copy.getDeviceIds().contains(device.getId())) {
				worst = device.getSeverity().compareTo(worst) > 0 ? device.getSeverity() : worst;
			}
		}
		copy.setSeverity(worst);
		return copy;
	}
}
