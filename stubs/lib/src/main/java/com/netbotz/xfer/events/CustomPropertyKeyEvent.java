/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.xfer.events;

import com.netbotz.model.customprops.CustomPropertyKey;

/**
 * A custom property key was created, renamed or deleted on the server.
 */
public class CustomPropertyKeyEvent extends ServerEvent {

	private static final long		serialVersionUID	= 1L;

	private final EventType			eventType;
	private final CustomPropertyKey	customPropertyKey;

	public CustomPropertyKeyEvent(EventType eventType, CustomPropertyKey customPropertyKey) {
		this.eventType = eventType;
		this.customPropertyKey = customPropertyKey;
	}

	public EventType getEventType() {
		return eventType;
	}

	public CustomPropertyKey getCustomPropertyKey() {
		return customPropertyKey;
	}
}
