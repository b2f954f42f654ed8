package com.obmenix.isxc.device.model.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.xfer.events.DeviceEvent;
import com.netbotz.xfer.events.DeviceGroupEvent;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.model.internal.requesters.ListRequester;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * Loads the server's device groups and applies its group events.
 */
public class DeviceGroupService extends AbstractStartupService implements IDeviceGroupService, EventChannelListener {

	private final Map<String, DeviceGroup>						groups		= new ConcurrentHashMap<String, DeviceGroup>();
	private final CopyOnWriteArrayList<IDeviceGroupModelListener>	listeners	= new CopyOnWriteArrayList<IDeviceGroupModelListener>();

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
			groups.put(group.getId(), group);
		}
		EventChannel.getInstance().subscribe(this);
		return true;
	}

	@Override
	public void unloadModel() {
		EventChannel.getInstance().unsubscribe(this);
		groups.clear();
	}

	@Override
	public Collection<DeviceGroup> getGroups() {
		return new ArrayList<DeviceGroup>(groups.values());
	}

	@Override
	public DeviceGroup getRoot() {
		for (DeviceGroup group : groups.values()) {
			if (group.getParentId() == null) {
				return group;
			}
		}
		return null;
	}

	@Override
	public Collection<DeviceGroup> getAllUniqueGroupsContainingDevice(Device device) {
		Collection<DeviceGroup> result = new ArrayList<DeviceGroup>();
		for (DeviceGroup group : groups.values()) {
			if (group.getDeviceIds().contains(device.getId())) {
				result.add(group);
			}
		}
		return result;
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
		DeviceGroup old = event.getEventType() == DeviceEvent.REMOVED ? groups.remove(group.getId())
				: groups.put(group.getId(), group);
		for (IDeviceGroupModelListener listener : listeners) {
			if (event.getEventType() == DeviceEvent.REMOVED) {
				listener.deviceGroupRemoved(group);
			} else if (old == null) {
				listener.deviceGroupAdded(group);
			} else {
				Collection<String> added = new ArrayList<String>(group.getDeviceIds());
				added.removeAll(old.getDeviceIds());
				Collection<String> removed = new ArrayList<String>(old.getDeviceIds());
				removed.removeAll(group.getDeviceIds());
				listener.deviceGroupUpdated(group, added, removed);
			}
		}
	}
}
