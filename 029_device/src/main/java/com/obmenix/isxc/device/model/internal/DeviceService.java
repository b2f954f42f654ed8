package com.obmenix.isxc.device.model.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.xfer.events.DeviceEvent;
import com.obmenix.isxc.device.model.device.IDeviceModelListener;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.model.internal.requesters.ListRequester;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.varlib.model.devices.Device;

/**
 * Loads the server's devices and applies its device events.
 */
public class DeviceService extends AbstractStartupService implements IDeviceService, EventChannelListener {

	private final Map<String, Device>						devices		= new ConcurrentHashMap<String, Device>();
	private final CopyOnWriteArrayList<IDeviceModelListener>	listeners	= new CopyOnWriteArrayList<IDeviceModelListener>();

	@Override
	public String getTaskMessage() {
		return "Loading devices...";
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<Class> loadAfter() {
		return Collections.<Class> singletonList(IDeviceGroupService.class);
	}

	@Override
	public boolean loadModel() {
		ListRequester<Device> req = new ListRequester<Device>(ListRequester.DEVICES);
		req.run();
		if (!req.isSuccess()) {
			return false;
		}
		for (Device device : req.getResult()) {
			devices.put(device.getId(), device);
		}
		EventChannel.getInstance().subscribe(this);
		return true;
	}

	@Override
	public void unloadModel() {
		EventChannel.getInstance().unsubscribe(this);
		devices.clear();
	}

	@Override
	public Device getDevice(String id) {
		return id == null ? null : devices.get(id);
	}

	@Override
	public Map<String, Device> getDeviceMap() {
		return new HashMap<String, Device>(devices);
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
		Map<String, Device> changed = Collections.singletonMap(device.getId(), device);
		if (event.getEventType() == DeviceEvent.REMOVED) {
			devices.remove(device.getId());
		} else {
			devices.put(device.getId(), device);
		}
		for (IDeviceModelListener listener : listeners) {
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
