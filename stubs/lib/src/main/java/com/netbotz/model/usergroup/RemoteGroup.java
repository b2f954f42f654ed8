/* Replacement for the outside user-group library: written from its callers in this project. */
package com.netbotz.model.usergroup;

import com.obmenix.varlib.model.usergroup.Group;

/**
 * A group that a remote authentication server knows.
 */
public class RemoteGroup extends Group {

	private static final long	serialVersionUID	= 1L;

	public RemoteGroup(int groupId, String name) {
		super(groupId, name);
	}
}
