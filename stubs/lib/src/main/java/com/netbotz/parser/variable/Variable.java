/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable;

import java.io.Serializable;

/**
 * A named setting of an appliance: its id, its label and the label it is shown with. An id ending in
 * "*" asks the appliance to choose one when the variable is written.
 */
public class Variable implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private String				id;
	private String				label;
	private String				displayLabel;

	public Variable(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the label shown to the user: the display label, else the label
	 */
	public String getDisplayLabel() {
		return displayLabel != null ? displayLabel : label;
	}

	public void setDisplayLabel(String displayLabel) {
		this.displayLabel = displayLabel;
	}

	@Override
	public String toString() {
		return getDisplayLabel();
	}
}
