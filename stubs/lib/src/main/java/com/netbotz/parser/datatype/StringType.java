/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.datatype;

import java.io.Serializable;

/**
 * A text value of a variable.
 */
public class StringType implements Serializable, DataType {

	private static final long	serialVersionUID	= 1L;

	private String				value;

	public StringType(String value) {
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}

	public void setStringValue(String value) {
		this.value = value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
