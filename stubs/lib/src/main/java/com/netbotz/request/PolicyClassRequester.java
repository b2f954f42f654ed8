/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import com.obmenix.isxc.util.Host;

/**
 * Reads the kinds of threshold an appliance offers for its sensors.
 */
public class PolicyClassRequester extends MassConfigSetRequester {

	private static final long	serialVersionUID	= 1L;

	public PolicyClassRequester(Host host) {
		super(host);
	}
}
