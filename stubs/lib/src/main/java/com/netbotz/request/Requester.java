/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.io.Serializable;

import com.obmenix.isxc.util.Host;

/**
 * A read or a write of an appliance's settings, carried to the central server by a
 * {@link MassConfigRequester}: it names the appliance (its host) and keeps what the answer said.
 */
public abstract class Requester implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final Host			host;
	private String				requestGroup;
	private int					urlReturnCode;

	protected Requester(Host host) {
		this.host = host;
	}

	/**
	 * @return the appliance read or written
	 */
	public Host getHost() {
		return host;
	}

	/**
	 * @param requestGroup the group of settings the request belongs to
	 */
	public void setRequestGroup(String requestGroup) {
		this.requestGroup = requestGroup;
	}

	/**
	 * @return the HTTP status of the request that carried this one, 0 before one did
	 */
	public int getURLReturnCode() {
		return urlReturnCode;
	}

	void setURLReturnCode(int urlReturnCode) {
		this.urlReturnCode = urlReturnCode;
	}
}
