/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.xfer.events;

import java.io.Serializable;

import com.obmenix.isxc.util.Host;

/**
 * An event the server sends on the event stream; the client sets the host it came from.
 */
public class ServerEvent implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private transient Host		host;

	/**
	 * What happened to the object an event carries.
	 */
	public enum EventType {
		CREATE, UPDATE, DELETE
	}

	public Host getHost() {
		return host;
	}

	public void setHost(Host host) {
		this.host = host;
	}
}
