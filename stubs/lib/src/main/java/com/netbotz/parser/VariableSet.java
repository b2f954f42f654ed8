/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

import com.netbotz.parser.variable.Variable;

/**
 * The variables an appliance answered a read with, in the order it gave them.
 */
public class VariableSet extends AbstractSet<Variable> {

	private final ArrayList<Variable>	variables	= new ArrayList<Variable>();

	@Override
	public boolean add(Variable variable) {
		return !variables.contains(variable) && variables.add(variable);
	}

	@Override
	public Iterator<Variable> iterator() {
		return variables.iterator();
	}

	@Override
	public int size() {
		return variables.size();
	}

	public int getVariableSize() {
		return variables.size();
	}

	public Variable getVariable(int index) {
		return variables.get(index);
	}

	/**
	 * @return the variable with that id, null when there is none
	 */
	public Variable getVariable(String id) {
		for (Variable variable : variables) {
			if (id.equals(variable.getId())) {
				return variable;
			}
		}
		return null;
	}
}
