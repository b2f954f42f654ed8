/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import com.netbotz.parser.variable.Variable;
import com.obmenix.isxc.util.Host;

/**
 * Deletes a variable (an alert action, a profile, a threshold) from an appliance; it succeeds when the
 * appliance held it.
 */
public class DeleteRequester extends MassConfigWriteRequester {

	private static final long	serialVersionUID	= 1L;

	private final Variable		variable;

	public DeleteRequester(Host host, Variable variable) {
		super(host);
		this.variable = variable;
	}

	public Variable getVariable() {
		return variable;
	}
}
