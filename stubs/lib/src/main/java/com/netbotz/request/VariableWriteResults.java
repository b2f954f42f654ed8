/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.io.Serializable;

/**
 * What an appliance answered to the write of one variable: whether it took it, and the variable's id
 * (chosen by the appliance for a new one).
 */
public class VariableWriteResults implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final boolean		success;
	private final String		variableId;

	public VariableWriteResults(boolean success, String variableId) {
		this.success = success;
		this.variableId = variableId;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getVariableId() {
		return variableId;
	}
}
