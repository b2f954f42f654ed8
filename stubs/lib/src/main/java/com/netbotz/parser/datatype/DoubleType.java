/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.datatype;

/**
 * A decimal number value of a variable.
 */
public class DoubleType extends NumberType {

	private static final long	serialVersionUID	= 1L;

	public DoubleType(double value) {
		super(Double.valueOf(value));
	}

	public void setValue(double value) {
		setStringValue(Double.toString(value));
	}
}
