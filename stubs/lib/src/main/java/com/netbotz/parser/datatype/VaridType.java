/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.datatype;

/**
 * A value naming another variable by its id.
 */
public class VaridType extends StringType {

	private static final long	serialVersionUID	= 1L;

	public VaridType(String id) {
		super(id);
	}
}
