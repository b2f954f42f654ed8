/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.datatype;

/**
 * A yes/no value of a variable.
 */
public class BoolType extends StringType {

	private static final long	serialVersionUID	= 1L;

	public BoolType(boolean value) {
		super(Boolean.toString(value));
	}

	public boolean getValue() {
		return Boolean.parseBoolean(getStringValue());
	}

	public void setValue(boolean value) {
		setStringValue(Boolean.toString(value));
	}
}
