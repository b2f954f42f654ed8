/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import com.obmenix.isxc.util.Host;

/**
 * Reads the kinds of alert action an appliance can run.
 */
public class AlertActionClassListRequester extends MassConfigSetRequester {

	private static final long	serialVersionUID	= 1L;

	public AlertActionClassListRequester(Host host) {
		super(host);
	}
}
