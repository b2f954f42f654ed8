/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.util.ArrayList;
import java.util.List;

import com.netbotz.parser.variable.Variable;
import com.obmenix.isxc.util.Host;

/**
 * Writes the alert actions of the writes added to it to an appliance, in one request.
 */
public class AlertActionListWriteRequester extends MassConfigWriteRequester {

	private static final long							serialVersionUID	= 1L;

	private final ArrayList<AlertActionWriteRequester>	writeRequesters		= new ArrayList<AlertActionWriteRequester>();

	public AlertActionListWriteRequester(Host host) {
		super(host);
	}

	public void addAlertWriteRequester(AlertActionWriteRequester writeRequester) {
		writeRequesters.add(writeRequester);
	}

	@Override
	public List<Variable> getVariables() {
		List<Variable> variables = new ArrayList<Variable>();
		for (AlertActionWriteRequester writeRequester : writeRequesters) {
			variables.add(writeRequester.getAlertAction());
		}
		return variables;
	}
}
