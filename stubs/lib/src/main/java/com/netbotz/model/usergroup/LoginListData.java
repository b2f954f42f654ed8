/* Replacement for the outside user-group library: written from its callers in this project. */
package com.netbotz.model.usergroup;

import java.io.Serializable;

/**
 * One logged-in session: its id, the kind of client, the user and the client's address.
 */
public class LoginListData implements Serializable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * The kind of program a session belongs to.
	 */
	public enum ClientType {
		CLIENT, WEB
	}

	private final String		sessionId;
	private final ClientType	clientType;
	private final String		username;
	private final String		clientIpAddress;

	public LoginListData(String sessionId, ClientType clientType, String username, String clientIpAddress) {
		this.sessionId = sessionId;
		this.clientType = clientType;
		this.username = username;
		this.clientIpAddress = clientIpAddress;
	}

	public String getSessionId() {
		return sessionId;
	}

	public ClientType getClientType() {
		return clientType;
	}

	public String getUsername() {
		return username;
	}

	public String getClientIpAddress() {
		return clientIpAddress;
	}
}
