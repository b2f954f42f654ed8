/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.model.customsensor;

import com.netbotz.xfer.events.DeviceEvent;
import com.netbotz.xfer.events.ServerEvent;

/**
 * A composite sensor was created, changed or deleted on the server.
 */
public class CompositeSensorEvent extends ServerEvent {

	private static final long					serialVersionUID	= 1L;

	private final short							eventType;
	private final CompositeSensorConfiguration	configuration;

	/**
	 * @param eventType one of DeviceEvent.ADDED, CHANGED, REMOVED
	 */
	public CompositeSensorEvent(short eventType, CompositeSensorConfiguration configuration) {
		this.eventType = eventType;
		this.configuration = configuration;
	}

	/**
	 * @return one of DeviceEvent.ADDED, CHANGED, REMOVED
	 */
	public short getEventType() {
		return eventType;
	}

	public CompositeSensorConfiguration getConfiguration() {
		return configuration;
	}
}
