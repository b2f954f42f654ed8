/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.customprops;

import java.io.Serializable;

/**
 * The value of one custom property key on one device or sensor (the associated variable).
 */
public class CustomProperty implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		associatedVarId;
	private final int			customPropertyKeyId;
	private String				value;

	/**
	 * @param associatedVarId the id of the device or sensor the value belongs to
	 */
	public CustomProperty(String associatedVarId, int customPropertyKeyId, String value) {
		this.associatedVarId = associatedVarId;
		this.customPropertyKeyId = customPropertyKeyId;
		this.value = value;
	}

	public String getAssociatedVarId() {
		return associatedVarId;
	}

	public int getCustomPropertyKeyId() {
		return customPropertyKeyId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
