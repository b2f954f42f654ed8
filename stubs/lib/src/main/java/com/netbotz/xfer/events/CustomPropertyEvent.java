/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.xfer.events;

import java.util.ArrayList;
import java.util.List;

import com.netbotz.model.customprops.CustomProperty;

/**
 * Custom property values were created, updated or deleted on the server.
 */
public class CustomPropertyEvent extends ServerEvent {

	private static final long					serialVersionUID	= 1L;

	private final EventType						eventType;
	private final ArrayList<CustomProperty>		customProperties;

	public CustomPropertyEvent(EventType eventType, List<CustomProperty> customProperties) {
		this.eventType = eventType;
		this.customProperties = new ArrayList<CustomProperty>(customProperties);
	}

	public EventType getEventType() {
		return eventType;
	}

	public List<CustomProperty> getCustomProperties() {
		return customProperties;
	}
}
