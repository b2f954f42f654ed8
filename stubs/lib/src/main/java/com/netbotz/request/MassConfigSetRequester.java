/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.io.IOException;
import java.io.ObjectInputStream;

import com.netbotz.parser.VariableSet;
import com.obmenix.isxc.util.Host;

/**
 * A read of an appliance's settings; the answer is the set of variables read.
 */
public abstract class MassConfigSetRequester extends Requester {

	private static final long	serialVersionUID	= 1L;

	private VariableSet			variableSet			= new VariableSet();

	protected MassConfigSetRequester(Host host) {
		super(host);
	}

	/**
	 * @return the variables read, empty before the answer came
	 */
	public VariableSet getVariableSet() {
		return variableSet;
	}

	/**
	 * Reads the answer: the variable set.
	 */
	void readResult(ObjectInputStream input) throws IOException, ClassNotFoundException {
		variableSet = (VariableSet) input.readObject();
	}
}
