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
}
