/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.xfer.events;

/**
 * The server is going down: rebooting, shutting down or upgrading, named by a message key.
 */
public class ServerShutdownEvent extends ServerEvent {

	private static final long	serialVersionUID	= 1L;

	private final String		nlsMsgKey;

	public ServerShutdownEvent(String nlsMsgKey) {
		this.nlsMsgKey = nlsMsgKey;
	}

	public String getNlsMsgKey() {
		return nlsMsgKey;
	}
}
