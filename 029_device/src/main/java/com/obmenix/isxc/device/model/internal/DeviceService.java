/*
 * Keeps the server's devices by id, plus the server's own appliance in a separate field. They are
 * loaded at startup after the device group service and then kept current by the device events
 * handled in handleEventChannel. Queries scan the map: appliances, children by parent id, group
 * members by the group's id list, and the devices a user may act on, checked group by group
 * through the group service. Listeners get added, changed or removed devices as maps keyed by id.
 * unloadModel unsubscribes before clearing, so no event can refill the emptied map.
 */
package com.obmenix.isxc.device.model.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.xfer.events.DeviceEvent;
import com.obmenix.isxc.device.model.device.IDeviceModelListener;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.model.internal.requesters.ListRequester;
import com.obmenix.isxc.device.model.internal.requesters.ScanDevicesRequester;
import com.obmenix.isxc.device.model.internal.requesters.ServerDeviceRequester;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.usergroup.User;

/**
 * Loads the server's devices and its own appliance, and applies its device events. The listeners
 * registered before the load learn of the loaded devices as added ones.
 */
public class DeviceService extends AbstractStartupService implements IDeviceService, EventChannelListener {

	/**
	 * Concurrent map, so events can write while other callers read.
	 */
	private final Map<String, Device>						devices		= new ConcurrentHashMap<String, Device>();
	private final CopyOnWriteArrayList<IDeviceModelListener>	listeners	= new CopyOnWriteArrayList<IDeviceModelListener>();
	private volatile Bot									server;

	@Override
	public String getTaskMessage() {
		return "Loading devices...";
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<Class> loadAfter() {
		// The startup framework is asked to load the group service first; permission checks read
		// its groups.
		return Collections.<Class> singletonList(IDeviceGroupService.class);
	}

	@Override
	public boolean loadModel() {
		ServerDeviceRequester serverReq = new ServerDeviceRequester();
		ListRequester<Device> req = new ListRequester<Device>(ListRequester.DEVICES);
		// Both requests must succeed; the second is not sent if the first fails, and nothing is
		// stored on failure.
		if (!serverReq.run() || !req.run()) {
			return false;
		}
		server = serverReq.getServer();
		// Collected in a local map first, so listeners receive exactly the loaded devices in one
		// batch.
		Map<String, Device> loaded = new HashMap<String, Device>();
		for (Device device : req.getResult()) {
			loaded.put(device.getId(), device);
		}
		devices.putAll(loaded);
		// Subscribing only after the map is filled means the load can never overwrite a newer
		// device an event has already stored.
		EventChannel.getInstance().subscribe(this);
		for (IDeviceModelListener listener : listeners) {
			listener.devicesAdded(loaded);
		}
		return true;
	}

	@Override
	public void unloadModel() {
		EventChannel.getInstance().unsubscribe(this);
		devices.clear();
		server = null;
	}

	@Override
	public Device getDevice(String id) {
		// A null id gives null, because ConcurrentHashMap.get throws on a null key.
		return id == null ? null : devices.get(id);
	}

	@Override
	public Collection<Device> getDevice(Device device) {
		Device current = devices.get(device.getId());
		// Returns the map's current object for the device's id as a list of zero or one, so a
		// stale instance can be swapped for the live one.
		return current == null ? Collections.<Device> emptyList() : Collections.singletonList(current);
	}

	@Override
	public Map<String, Device> getDeviceMap() {
		return new HashMap<String, Device>(devices);
	}

	@Override
	public Bot getServer() {
		return server;
	}

	@Override
	public List<Bot> getAllBotz(boolean includeServer) {
		List<Bot> bots = new ArrayList<Bot>();
		for (Device device : devices.values()) {
			if (device instanceof Bot) {
				bots.add((Bot) device);
			}
		}
		if (includeServer) {
			bots.add(server);
		}
		return bots;
	}

	@Override
	public Collection<Device> getAllDevicesWithPerm(Permission... permissions) {
		User user = (User) ServerConnectionData.getInstance().getUser();
		// Admins see every device without any group check.
		if (user.isAdmin()) {
			return new ArrayList<Device>(devices.values());
		}
		IDeviceGroupService groupService = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		Collection<Device> result = new ArrayList<Device>();
		for (Device device : devices.values()) {
			// A device qualifies through any group that holds it or its parent appliance, if the
			// user has every requested permission there; break stops at the first such group, so
			// the device is added once.
			for (DeviceGroup group : groupService.getAllUniqueGroupsContainingDevice(device, getParentBot(device))) {
				if (holdsAll(user, group, permissions)) {
					result.add(device);
					break;
				}
			}
		}
		return result;
	}

	private static boolean holdsAll(User user, DeviceGroup group, Permission... permissions) {
		for (Permission permission : permissions) {
			// With no permissions passed the loop is skipped and every group qualifies.
			if (!user.hasPermission(group.getId(), permission)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public List<Device> getChildren(Bot bot) {
		List<Device> children = new ArrayList<Device>();
		for (Device device : devices.values()) {
			if (bot.getId().equals(device.getParentId())) {
				children.add(device);
			}
		}
		return children;
	}

	@Override
	public Bot getParentBot(Device device) {
		// The server is checked first because it is kept outside the map; an id that is missing or
		// belongs to a device other than a Bot gives null.
		String botId = device.getBotId();
		if (server != null && server.getId().equals(botId)) {
			return server;
		}
		Device bot = devices.get(botId);
		return bot instanceof Bot ? (Bot) bot : null;
	}

	@Override
	public boolean isPod(Device device) {
		return device instanceof Pod;
	}

	@Override
	public List<Device> getDeviceListFromCurrentSelection(ISelection selection, boolean includePods) {
		// LinkedHashSet keeps the selection order and drops a device chosen both directly and
		// through a group.
		Set<Device> result = new LinkedHashSet<Device>();
		if (selection instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection) selection).toList()) {
				if (element instanceof Device) {
					result.add((Device) element);
				} else if (element instanceof DeviceGroup) {
					result.addAll(getDeviceListFromGroup((DeviceGroup) element));
				}
			}
		}
		if (includePods) {
			// Iterates over a copy because children are added to the set being walked; only
			// appliances from the selection itself are expanded.
			for (Device device : new ArrayList<Device>(result)) {
				if (device instanceof Bot) {
					result.addAll(getChildren((Bot) device));
				}
			}
		}
		return new ArrayList<Device>(result);
	}

	@Override
	public Collection<Device> getDeviceListFromGroup(DeviceGroup group) {
		// The root group stands for all devices, whatever its own id list holds.
		if (group.isRoot()) {
			return new ArrayList<Device>(devices.values());
		}
		Collection<Device> result = new ArrayList<Device>();
		for (Device device : devices.values()) {
			if (group.getDeviceIds().contains(device.getId())) {
				result.add(device);
			}
		}
		return result;
	}

	@Override
	public Collection<Device> getDeviceListFromGroup(Collection<DeviceGroup> groups) {
		Set<Device> result = new LinkedHashSet<Device>();
		for (DeviceGroup group : groups) {
			result.addAll(getDeviceListFromGroup(group));
		}
		return result;
	}

	@Override
	public Collection<Device> removeWallbotsPods(Collection<Device> deviceList) {
		Collection<Device> result = new ArrayList<Device>();
		for (Device device : deviceList) {
			// Keeps every device that is not a Pod, and every Pod whose isBase is false.
			if (!(device instanceof Pod) || !((Pod) device).isBase()) {
				result.add(device);
			}
		}
		return result;
	}

	@Override
	public void scanDevices(List<String> deviceIds) {
		new ScanDevicesRequester(deviceIds).run();
	}

	@Override
	public void addDeviceModelListener(IDeviceModelListener listener) {
		listeners.addIfAbsent(listener);
	}

	@Override
	public void removeDeviceModelListener(IDeviceModelListener listener) {
		listeners.remove(listener);
	}

	@SuppressWarnings("unused")
	private void handleEventChannel(DeviceEvent event) {
		Device device = event.getDevice();
		// A one-entry map, the same shape as the batch sent after the load.
		Map<String, Device> changed = Collections.singletonMap(device.getId(), device);
		if (event.getEventType() == DeviceEvent.REMOVED) {
			devices.remove(device.getId());
		} else {
			devices.put(device.getId(), device);
		}
		for (IDeviceModelListener listener : listeners) {
			// Any event type other than added or removed is reported as a change.
			switch (event.getEventType()) {
				case DeviceEvent.ADDED:
					listener.devicesAdded(changed);
					break;
				case DeviceEvent.REMOVED:
					listener.devicesRemoved(changed);
					break;
				default:
					listener.devicesChanged(changed);
			}
		}
	}
}
