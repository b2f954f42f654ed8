/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.util.Collections;
import java.util.List;

import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.Variable;
import com.obmenix.isxc.util.Host;

/**
 * Writes an alert action to an appliance, replacing the one of the same id.
 */
public class AlertActionWriteRequester extends MassConfigWriteRequester {

	private static final long	serialVersionUID	= 1L;

	private final NbAlertAction	alertAction;

	public AlertActionWriteRequester(Host host, NbAlertAction alertAction) {
		super(host);
		this.alertAction = alertAction;
	}

	public NbAlertAction getAlertAction() {
		return alertAction;
	}

	@Override
	public List<Variable> getVariables() {
		return Collections.<Variable> singletonList(alertAction);
	}
}
