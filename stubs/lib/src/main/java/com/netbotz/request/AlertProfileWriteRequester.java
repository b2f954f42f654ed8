/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.util.Collections;
import java.util.List;

import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.parser.variable.Variable;
import com.obmenix.isxc.util.Host;

/**
 * Writes an alert profile to an appliance, replacing the one of the same id.
 */
public class AlertProfileWriteRequester extends MassConfigWriteRequester {

	private static final long	serialVersionUID	= 1L;

	private final NbAlertProfile	alertProfile;

	public AlertProfileWriteRequester(Host host, NbAlertProfile alertProfile) {
		super(host);
		this.alertProfile = alertProfile;
	}

	public NbAlertProfile getAlertProfile() {
		return alertProfile;
	}

	@Override
	public List<Variable> getVariables() {
		return Collections.<Variable> singletonList(alertProfile);
	}
}
