/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.datatype;

import java.util.ArrayList;

/**
 * A list of text values of a variable.
 */
public class StringListType extends ArrayList<StringType> implements DataType {

	private static final long	serialVersionUID	= 1L;

	/**
	 * @return the values joined by commas
	 */
	public String getStringValue() {
		StringBuilder text = new StringBuilder();
		for (StringType value : this) {
			text.append(text.length() > 0 ? "," : "").append(value.getStringValue());
		}
		return text.toString();
	}

	public void setStringValue(String value) {
		clear();
		for (String each : value.split(",")) {
			add(new StringType(each));
		}
	}
}
