/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.datatype;

/**
 * The value of a setting, read and written as text.
 */
public interface DataType {

	String getStringValue();

	void setStringValue(String value);

	/**
	 * @return whether the setting has no value
	 */
	default boolean isNull() {
		return getStringValue() == null;
	}
}
