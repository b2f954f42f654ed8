/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.customprops;

import java.io.Serializable;

/**
 * The name of a custom property, such as "Owner"; the server numbers each key it creates.
 */
public class CustomPropertyKey implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private int					id;
	private String				propertyName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
}
