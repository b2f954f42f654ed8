/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.datatype;

/**
 * A whole number value of a variable.
 */
public class Int32Type extends NumberType {

	private static final long	serialVersionUID	= 1L;

	public Int32Type(int value) {
		super(Integer.valueOf(value));
	}

	@Override
	public Number getNumberValue() {
		return Integer.valueOf(getValue());
	}

	public int getValue() {
		return Integer.parseInt(getStringValue());
	}

	public int intValue() {
		return getValue();
	}

	public void setValue(int value) {
		setStringValue(Integer.toString(value));
	}
}
