/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.xfer.events;

import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * A device group was added, changed (its devices too) or removed on the server.
 */
public class DeviceGroupEvent extends ServerEvent {

	private static final long	serialVersionUID	= 1L;

	private final short			eventType;
	private final DeviceGroup	group;

	/**
	 * @param eventType one of DeviceEvent.ADDED, CHANGED, REMOVED
	 */
	public DeviceGroupEvent(short eventType, DeviceGroup group) {
		this.eventType = eventType;
		this.group = group;
	}

	public short getEventType() {
		return eventType;
	}

	public DeviceGroup getGroup() {
		return group;
	}
}
