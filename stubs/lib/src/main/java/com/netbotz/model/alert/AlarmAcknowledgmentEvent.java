/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.model.alert;

import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.varlib.model.alert.AlarmAcknowledgment;

/**
 * An acknowledgment of an alert was created or deleted.
 */
public class AlarmAcknowledgmentEvent extends ServerEvent {

	private static final long				serialVersionUID	= 1L;

	private final AlarmAcknowledgment<?>	acknowledgment;
	private final AcknowledgmentChange		type;

	/**
	 * What happened to the acknowledgment.
	 */
	public enum AcknowledgmentChange {
		CREATE, DELETE
	}

	public AlarmAcknowledgmentEvent(AlarmAcknowledgment<?> acknowledgment, AcknowledgmentChange type) {
		this.acknowledgment = acknowledgment;
		this.type = type;
	}

	public AlarmAcknowledgment<?> getAcknowledgment() {
		return acknowledgment;
	}

	public AcknowledgmentChange getType() {
		return type;
	}
}
