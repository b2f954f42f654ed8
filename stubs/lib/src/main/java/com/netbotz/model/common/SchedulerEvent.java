/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.common;

import com.netbotz.xfer.events.ServerEvent;

/**
 * A scheduled job of the server was created, changed, deleted or changed its state.
 */
public class SchedulerEvent extends ServerEvent {

	private static final long	serialVersionUID	= 1L;

	/**
	 * What happened to the job.
	 */
	public enum Type {
		CREATE, UPDATE, DELETE, STATE
	}

	private final Type			type;

	public SchedulerEvent(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
