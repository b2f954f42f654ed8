/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.xfer.events;

import com.netbotz.model.map.CustomMap;

/**
 * A group's map was saved or deleted on the server; carries the map and the MD5 sum of its background
 * image (null without one).
 */
public class CustomMapEvent extends ServerEvent {

	private static final long	serialVersionUID	= 1L;

	private final EventType		eventType;
	private final CustomMap		customMap;
	private final String		mapBackgroundImageMD5;

	public CustomMapEvent(EventType eventType, CustomMap customMap, String mapBackgroundImageMD5) {
		this.eventType = eventType;
		this.customMap = customMap;
		this.mapBackgroundImageMD5 = mapBackgroundImageMD5;
	}

	public EventType getEventType() {
		return eventType;
	}

	public CustomMap getCustomMap() {
		return customMap;
	}

	public String getMapBackgroundImageMD5() {
		return mapBackgroundImageMD5;
	}
}
