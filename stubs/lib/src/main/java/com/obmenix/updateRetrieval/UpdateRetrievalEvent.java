/* Replacement for the outside update retrieval library: written from its callers in this project. */
package com.obmenix.updateRetrieval;

import com.netbotz.xfer.events.ServerEvent;

/**
 * The server's retrieval of firmware updates moved on; whether it found updates.
 */
public class UpdateRetrievalEvent extends ServerEvent {

	private static final long			serialVersionUID	= 1L;

	private final UpdateRetrievalStatus	status;
	private final boolean				updatesAvailable;

	public UpdateRetrievalEvent(UpdateRetrievalStatus status, boolean updatesAvailable) {
		this.status = status;
		this.updatesAvailable = updatesAvailable;
	}

	public UpdateRetrievalStatus getStatus() {
		return status;
	}

	public boolean areUpdatesAvailable() {
		return updatesAvailable;
	}
}
