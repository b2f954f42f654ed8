/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.xfer.events;

import com.obmenix.isxc.util.Host;

/**
 * Sent on the client's side when a host stops answering.
 */
public class CommunicationsLostEvent extends ServerEvent {

	private static final long	serialVersionUID	= 1L;

	public CommunicationsLostEvent(Host host) {
		setHost(host);
	}
}
