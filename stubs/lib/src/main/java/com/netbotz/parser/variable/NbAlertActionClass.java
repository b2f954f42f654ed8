/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A kind of alert action an appliance can run, e.g. sending an e-mail.
 */
public class NbAlertActionClass extends Variable {

	private static final long	serialVersionUID	= 1L;

	public NbAlertActionClass(String id, String label) {
		super(id, label);
	}

	private ArrayList<Parameter>	parameters;

	/**
	 * A setting the actions of the class have.
	 */
	public static class Parameter implements Serializable {

		private static final long	serialVersionUID	= 1L;

		private final String		id;

		Parameter(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Declares a setting of the class's actions.
	 */
	public void addParameter(String id) {
		if (parameters == null) {
			parameters = new ArrayList<Parameter>();
		}
		parameters.add(new Parameter(id));
	}

	public Parameter getParameter(int index) {
		return parameters.get(index);
	}

	public int getParameterSize() {
		return parameters != null ? parameters.size() : 0;
	}
}
