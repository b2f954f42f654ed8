/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.usergroup;

import java.io.Serializable;

/**
 * A group of users of the server.
 */
public class Group implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final int			groupId;
	private final String		name;

	public Group(int groupId, String name) {
		this.groupId = groupId;
		this.name = name;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}
}
