/* Replacement for the outside variable library: written from its callers in this project. */
package com.obmenix.botzware.interfaces;

import java.io.Serializable;

/**
 * A variable holding the id of another variable.
 */
public class nbVarVarID implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		value;

	public nbVarVarID(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
