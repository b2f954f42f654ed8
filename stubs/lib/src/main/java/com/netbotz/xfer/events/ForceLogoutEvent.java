/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.xfer.events;

/**
 * The server ends this client's session; the message is a message key.
 */
public class ForceLogoutEvent extends ServerEvent {

	private static final long	serialVersionUID	= 1L;

	private final String		message;

	public ForceLogoutEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
