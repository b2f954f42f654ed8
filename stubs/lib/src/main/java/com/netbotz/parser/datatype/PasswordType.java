/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.datatype;

/**
 * A password value of a variable.
 */
public class PasswordType extends StringType {

	private static final long	serialVersionUID	= 1L;

	public PasswordType(char[] password) {
		super(new String(password));
	}

	public void setValue(char[] password) {
		setStringValue(new String(password));
	}
}
