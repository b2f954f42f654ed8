/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import com.obmenix.isxc.util.Host;

/**
 * Asks an appliance to run one of its alert actions once, as a test; it succeeds when the appliance
 * has that action.
 */
public class TestAlertRequester extends MassConfigWriteRequester {

	private static final long	serialVersionUID	= 1L;

	private final String		actionId;

	public TestAlertRequester(Host host, String actionId) {
		super(host);
		this.actionId = actionId;
	}

	public String getActionId() {
		return actionId;
	}
}
