/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable;

/**
 * Units a sensor reads in; the label is the short one, e.g. "°C".
 */
public class NbUnits extends Variable {

	private static final long	serialVersionUID	= 1L;

	public NbUnits(String id, String label) {
		super(id, label);
	}
}
