/* Replacement for the outside firmware update library: written from its callers in this project. */
package com.obmenix.firmwareUpdate;

import java.util.List;

import com.netbotz.xfer.events.ServerEvent;

/**
 * Devices whose firmware update moved on, with the progress of the round.
 */
public class UpdateStatusEvent extends ServerEvent {

	private static final long			serialVersionUID	= 1L;

	private final List<UpdateStatus>	status;
	private final UpdateProgress		progress;

	public UpdateStatusEvent(List<UpdateStatus> status, UpdateProgress progress) {
		this.status = status;
		this.progress = progress;
	}

	public List<UpdateStatus> getStatus() {
		return status;
	}

	public UpdateProgress getProgress() {
		return progress;
	}
}
