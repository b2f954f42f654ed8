/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import com.obmenix.isxc.util.Host;

/**
 * Reads the alert actions defined on an appliance.
 */
public class AlertActionListRequester extends MassConfigSetRequester {

	private static final long	serialVersionUID	= 1L;

	public AlertActionListRequester(Host host) {
		super(host);
	}
}
