/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.xfer.events;

/**
 * The state of a job an appliance runs for the server: its type (0 pending, 1 started, 3 done,
 * 5 transferring), how far the transfer is and the HTTP code the job ended with.
 */
public class ServerBotJobEvent extends ServerEvent {

	private static final long	serialVersionUID	= 1L;

	private final int			type;
	private final int			percentComplete;
	private final int			rc;

	public ServerBotJobEvent(int type, int percentComplete, int rc) {
		this.type = type;
		this.percentComplete = percentComplete;
		this.rc = rc;
	}

	public int getType() {
		return type;
	}

	public int getPercentComplete() {
		return percentComplete;
	}

	public int getRC() {
		return rc;
	}
}
