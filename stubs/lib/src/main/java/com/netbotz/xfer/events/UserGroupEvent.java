/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.xfer.events;

import com.obmenix.varlib.model.usergroup.User;

/**
 * A user was changed (type 1) or deleted (type 2).
 */
public class UserGroupEvent extends ServerEvent {

	private static final long	serialVersionUID	= 1L;

	private final short			eventType;
	private final User			user;

	public UserGroupEvent(short eventType, User user) {
		this.eventType = eventType;
		this.user = user;
	}

	public short getEventType() {
		return eventType;
	}

	public User getUser() {
		return user;
	}
}
