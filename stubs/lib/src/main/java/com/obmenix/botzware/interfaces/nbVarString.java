/* Replacement for the outside variable library: written from its callers in this project. */
package com.obmenix.botzware.interfaces;

import java.io.Serializable;

/**
 * A string variable.
 */
public class nbVarString implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		value;

	public nbVarString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
