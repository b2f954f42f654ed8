/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable;

/**
 * A kind of threshold, e.g. a maximum value.
 */
public class NbPolicyClass extends Variable {

	private static final long	serialVersionUID	= 1L;

	public NbPolicyClass(String id, String label) {
		super(id, label);
	}
}
