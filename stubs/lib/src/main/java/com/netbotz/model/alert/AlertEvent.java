/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.model.alert;

import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.varlib.model.alert.Alert;

/**
 * An alert was raised or changed.
 */
public class AlertEvent extends ServerEvent {

	private static final long	serialVersionUID	= 1L;

	private final Alert			alert;

	public AlertEvent(Alert alert) {
		this.alert = alert;
	}

	public Alert getAlert() {
		return alert;
	}
}
