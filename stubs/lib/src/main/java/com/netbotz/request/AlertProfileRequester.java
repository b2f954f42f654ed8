/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import com.obmenix.isxc.util.Host;

/**
 * Reads the alert profiles of an appliance.
 */
public class AlertProfileRequester extends MassConfigSetRequester {

	private static final long	serialVersionUID	= 1L;

	public AlertProfileRequester(Host host) {
		super(host);
	}
}
