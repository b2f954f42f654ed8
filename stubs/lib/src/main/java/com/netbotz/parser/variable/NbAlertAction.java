/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable;

/**
 * An alert action defined on an appliance, of one action class.
 */
public class NbAlertAction extends Variable {

	private static final long	serialVersionUID	= 1L;

	private final String		actionClassId;

	/**
	 * A new action of the class, without id or label yet.
	 */
	public NbAlertAction(NbAlertActionClass actionClass) {
		super(null, null);
		actionClassId = actionClass.getId();
	}

	public String getActionClassId() {
		return actionClassId;
	}
}
