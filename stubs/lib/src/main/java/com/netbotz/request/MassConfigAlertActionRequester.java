/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import com.netbotz.parser.variable.NbAlertActionClass;
import com.obmenix.isxc.util.Host;

/**
 * Reads the settings an appliance offers for actions of one class, among them the image formats it
 * can send clips in.
 */
public class MassConfigAlertActionRequester extends MassConfigSetRequester {

	private static final long			serialVersionUID	= 1L;

	private final NbAlertActionClass	actionClass;
	private final int					index;

	/**
	 * @param index which action of the class
	 */
	public MassConfigAlertActionRequester(Host host, NbAlertActionClass actionClass, int index) {
		super(host);
		this.actionClass = actionClass;
		this.index = index;
	}

	public NbAlertActionClass getActionClass() {
		return actionClass;
	}
}
