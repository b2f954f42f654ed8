/* Replacement for the outside user-group library: written from its callers in this project. */
package com.netbotz.model.usergroup;

import java.io.Serializable;

/**
 * A remote authentication server the central server asks: its id (0 until the server stores it) and
 * kind.
 */
public class AuthServerConfig implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private int					serverId;
	private int					serverType;

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getServerType() {
		return serverType;
	}

	public void setServerType(int serverType) {
		this.serverType = serverType;
	}
}
