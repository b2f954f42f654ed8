/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.List;

import com.netbotz.parser.variable.Variable;
import com.obmenix.isxc.util.Host;

/**
 * A write to an appliance's settings. The answer is a list of results, one for each variable written
 * (one when the write names none); a new variable (id null or ending in "*") takes the id chosen.
 */
public abstract class MassConfigWriteRequester extends Requester {

	private static final long		serialVersionUID	= 1L;

	private VariableWriteResults	results;

	protected MassConfigWriteRequester(Host host) {
		super(host);
	}

	/**
	 * @return the variables to write, none by default
	 */
	public List<Variable> getVariables() {
		return Collections.emptyList();
	}

	/**
	 * @return the result of the (first) variable written, null before the answer came
	 */
	public VariableWriteResults getVariableWriteResults() {
		return results;
	}

	public boolean isSuccess() {
		return results != null && results.isSuccess();
	}

	@SuppressWarnings("unchecked")
	void readResult(ObjectInputStream input) throws IOException, ClassNotFoundException {
		List<VariableWriteResults> answer = (List<VariableWriteResults>) input.readObject();
		results = answer.isEmpty() ? null : answer.get(0);
		List<Variable> variables = getVariables();
		for (int i = 0; i < variables.size() && i < answer.size(); i++) {
			Variable variable = variables.get(i);
			if (answer.get(i).isSuccess() && (variable.getId() == null || variable.getId().endsWith("*"))) {
				variable.setId(answer.get(i).getVariableId());
			}
		}
	}
}
