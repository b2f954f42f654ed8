/* Replacement for the outside update retrieval library: written from its callers in this project. */
package com.obmenix.updateRetrieval;

import java.io.Serializable;
import java.util.Date;

/**
 * When the server checks the update server for firmware updates: the next check and its recurrence.
 */
public class UpdateCheckSchedule implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final UpdateCheckInterval	interval;
	private Date						time;

	/**
	 * No checks; the time is now.
	 */
	public UpdateCheckSchedule() {
		this(UpdateCheckInterval.DISABLED, new Date());
	}

	public UpdateCheckSchedule(UpdateCheckInterval interval, Date time) {
		this.interval = interval;
		this.time = time;
	}

	public UpdateCheckInterval getInterval() {
		return interval;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
