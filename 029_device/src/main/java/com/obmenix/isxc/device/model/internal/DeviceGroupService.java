/*
 * Holds the device groups by id, filled at startup from a group list request and then kept current
 * by the group events handled in handleEventChannel. Tree queries walk parent ids across that map:
 * children match on parent id, and a common parent comes from comparing paths from the root.
 * Listeners hear of every loaded group after the load and of each later add, remove or membership
 * change. unloadModel unsubscribes before clearing, so no event can refill the emptied map.
 */
package com.obmenix.isxc.device.model.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.xfer.events.DeviceEvent;
import com.netbotz.xfer.events.DeviceGroupEvent;
import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.model.internal.requesters.ListRequester;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Severity;

/**
 * Loads the server's device groups and applies its group events. The listeners registered before the
 * load learn of the loaded groups as added ones.
 */
public class DeviceGroupService extends AbstractStartupService implements IDeviceGroupService, EventChannelListener {

	private static final String									GROUP_IMAGE			= "devicegroup.png";	//$NON-NLS-1$
	private static final String									GROUP_IMAGE_LARGE	= "devicegroup_32.png";	//$NON-NLS-1$

	/**
	 * Concurrent map, so events can write while other callers read.
	 */
	private final Map<String, DeviceGroup>						groups				= new ConcurrentHashMap<String, DeviceGroup>();
	/**
	 * Copy-on-write, so a listener may add or remove listeners while a notification loop runs.
	 */
	private final CopyOnWriteArrayList<IDeviceGroupModelListener>	listeners			= new CopyOnWriteArrayList<IDeviceGroupModelListener>();
	private final ISeverityHelperService						severityHelper		= new SeverityHelperService();

	@Override
	public String getTaskMessage() {
		return "Loading device groups...";
	}

	@Override
	public boolean loadModel() {
		ListRequester<DeviceGroup> req = new ListRequester<DeviceGroup>(ListRequester.GROUPS);
		req.run();
		if (!req.isSuccess()) {
			return false;
		}
		for (DeviceGroup group : req.getResult()) {
			// The map is complete before subscribing, so an event arriving at once finds the
			// loaded group to replace or remove.
			groups.put(group.getId(), group);
		}
		EventChannel.getInstance().subscribe(this);
		// Listeners are told only after the map is full, so one that queries the service in its
		// callback sees every group.
		for (DeviceGroup group : req.getResult()) {
			for (IDeviceGroupModelListener listener : listeners) {
				listener.deviceGroupAdded(group);
			}
		}
		return true;
	}

	@Override
	public void unloadModel() {
		EventChannel.getInstance().unsubscribe(this);
		groups.clear();
	}

	@Override
	public Map<String, DeviceGroup> getGroups() {
		return new HashMap<String, DeviceGroup>(groups);
	}

	@Override
	public DeviceGroup getRoot() {
		for (DeviceGroup group : groups.values()) {
			if (group.isRoot()) {
				return group;
			}
		}
		return null;
	}

	@Override
	public boolean isRoot(DeviceGroup group) {
		return group.isRoot();
	}

	@Override
	public String getRootLabel() {
		return getRoot().getLabel();
	}

	@Override
	public List<DeviceGroup> getChildGroups(DeviceGroup group) {
		List<DeviceGroup> children = new ArrayList<DeviceGroup>();
		for (DeviceGroup each : groups.values()) {
			if (group.getId().equals(each.getParentId())) {
				children.add(each);
			}
		}
		return children;
	}

	@Override
	public List<DeviceGroup> getAllUniqueGroupsContainingDevice(Device device, Bot parentBot) {
		List<DeviceGroup> result = new ArrayList<DeviceGroup>();
		for (DeviceGroup group : groups.values()) {
			if (group.getDeviceIds().contains(device.getId())
					|| parentBot != null && group.getDeviceIds().contains(parentBot.getId())) {
				result.add(group);
			}
		}
		return result;
	}

	@Override
	public DeviceGroup getLowestCommonParent(Collection<DeviceGroup> someGroups) {
		List<DeviceGroup> common = null;
		// Keeps the longest common prefix of the root paths seen so far; its last element is the
		// answer. Example: paths R,A,B and R,A,C share R,A, so A is returned.
		for (DeviceGroup group : someGroups) {
			List<DeviceGroup> path = pathFromRoot(group);
			if (common == null) {
				common = path;
			} else {
				int same = 0;
				while (same < common.size() && same < path.size() && common.get(same).equals(path.get(same))) {
					same++;
				}
				common = common.subList(0, same);
			}
		}
		// An empty input, or paths that share nothing, yield the root.
		return common == null || common.isEmpty() ? getRoot() : common.get(common.size() - 1);
	}

	/**
	 * @return the groups from the root down to the group
	 */
	private List<DeviceGroup> pathFromRoot(DeviceGroup group) {
		LinkedList<DeviceGroup> path = new LinkedList<DeviceGroup>();
		// Climbs by parent id up to the root; if a parent id is not in the map the climb stops,
		// and the path then starts below the root.
		for (DeviceGroup each = group; each != null; each = each.isRoot() ? null : groups.get(each.getParentId())) {
			path.addFirst(each);
		}
		return path;
	}

	@Override
	public Image getDeviceGroupImage() {
		return DeviceModelImages.getImage(GROUP_IMAGE);
	}

	@Override
	public Image getDeviceGroupImageDecorated(Severity severity, boolean large) {
		String base = large ? GROUP_IMAGE_LARGE : GROUP_IMAGE;
		// NONE and a null severity have no overlay, so the plain image is returned.
		ImageDescriptor overlay = severityHelper.getImageDescriptorSansOkSmall(severity);
		return overlay == null ? DeviceModelImages.getImage(base)
				: DeviceModelImages.getDecoratedImage(base, overlay, severity.name());
	}

	@Override
	public void addDeviceGroupModelListener(IDeviceGroupModelListener listener) {
		listeners.addIfAbsent(listener);
	}

	@Override
	public void removeDeviceGroupModelListener(IDeviceGroupModelListener listener) {
		listeners.remove(listener);
	}

	@SuppressWarnings("unused")
	private void handleEventChannel(DeviceGroupEvent event) {
		DeviceGroup group = event.getGroup();
		// put and remove both return the previous entry; old is null for a new group, which
		// chooses between an added and an updated notice.
		DeviceGroup old = event.getEventType() == DeviceEvent.REMOVED ? groups.remove(group.getId())
				: groups.put(group.getId(), group);
		for (IDeviceGroupModelListener listener : listeners) {
			if (event.getEventType() == DeviceEvent.REMOVED) {
				listener.deviceGroupRemoved(group);
			} else if (old == null) {
				listener.deviceGroupAdded(group);
			} else {
				// Computed per listener. Example: old ids {a,b} and new ids {b,c} give added {c}
				// and removed {a}.
				Collection<String> added = new ArrayList<String>(group.getDeviceIds());
				added.removeAll(old.getDeviceIds());
				Collection<String> removed = new ArrayList<String>(old.getDeviceIds());
				removed.removeAll(group.getDeviceIds());
				listener.deviceGroupUpdated(group, added, removed);
			}
		}
	}
}
