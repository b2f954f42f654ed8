/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.xfer.events;

import com.obmenix.varlib.model.devices.Device;

/**
 * A device was added, changed or removed on the server.
 */
public class DeviceEvent extends ServerEvent {

	private static final long	serialVersionUID	= 1L;

	public static final short	ADDED				= 0;
	public static final short	CHANGED				= 1;
	public static final short	REMOVED				= 2;

	private final short			eventType;
	private final Device		device;

	public DeviceEvent(short eventType, Device device) {
		this.eventType = eventType;
		this.device = device;
	}

	public short getEventType() {
		return eventType;
	}

	public Device getDevice() {
		return device;
	}
}
