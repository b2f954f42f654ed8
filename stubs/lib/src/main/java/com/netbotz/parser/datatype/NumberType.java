/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.datatype;

/**
 * A number value of a variable.
 */
public abstract class NumberType extends StringType {

	private static final long	serialVersionUID	= 1L;

	protected NumberType(Number value) {
		super(value.toString());
	}
}
