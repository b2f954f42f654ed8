/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.xfer.events;

import com.obmenix.varlib.model.usergroup.Group;
import com.obmenix.varlib.model.usergroup.User;

/**
 * A user or a group changed: a user added (0), deleted (1) or changed (2, 7), a group added (4),
 * deleted (5) or changed (6).
 */
public class UserGroupEvent extends ServerEvent {

	private static final long	serialVersionUID	= 1L;

	private final short			eventType;
	private final User			user;
	private final Group			group;

	public UserGroupEvent(short eventType, User user) {
		this.eventType = eventType;
		this.user = user;
		this.group = null;
	}

	public UserGroupEvent(short eventType, Group group) {
		this.eventType = eventType;
		this.user = null;
		this.group = group;
	}

	public short getEventType() {
		return eventType;
	}

	public User getUser() {
		return user;
	}

	public Group getGroup() {
		return group;
	}
}
