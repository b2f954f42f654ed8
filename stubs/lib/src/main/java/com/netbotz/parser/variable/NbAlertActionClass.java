/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable;

/**
 * A kind of alert action an appliance can run, e.g. sending an e-mail.
 */
public class NbAlertActionClass extends Variable {

	private static final long	serialVersionUID	= 1L;

	public NbAlertActionClass(String id, String label) {
		super(id, label);
	}
}
