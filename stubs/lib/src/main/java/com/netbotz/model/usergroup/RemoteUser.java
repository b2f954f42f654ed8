/* Replacement for the outside user-group library: written from its callers in this project. */
package com.netbotz.model.usergroup;

import com.obmenix.varlib.model.usergroup.User;

/**
 * A user that a remote authentication server knows.
 */
public class RemoteUser extends User {

	private static final long	serialVersionUID	= 1L;

	public RemoteUser(int userId, String username, boolean admin) {
		super(userId, username, admin);
	}
}
