/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.datatype;

/**
 * A number value of a variable.
 */
public abstract class NumberType extends StringType implements Comparable<NumberType> {

	private static final long	serialVersionUID	= 1L;

	protected NumberType(Number value) {
		super(value.toString());
	}

	public Number getNumberValue() {
		return Double.valueOf(getStringValue());
	}

	public double doubleValue() {
		return getNumberValue().doubleValue();
	}

	public int compareTo(NumberType other) {
		return Double.compare(doubleValue(), other.doubleValue());
	}
}
