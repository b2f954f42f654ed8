/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.alert;

import java.io.Serializable;

/**
 * One entry in an alert's acknowledgment history: who added what, and when.
 * 
 * @param <T> what the entry holds: an {@link AcknowledgmentStatus}, or a comment's text
 */
public class AlarmAcknowledgment<T extends Serializable> implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		id;
	private final String		alertId;
	private final String		username;
	private final long			time;
	private final T				value;

	public AlarmAcknowledgment(String id, String alertId, String username, long time, T value) {
		this.id = id;
		this.alertId = alertId;
		this.username = username;
		this.time = time;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	/**
	 * @return the GUID of the alert
	 */
	public String getAlertId() {
		return alertId;
	}

	public String getUsername() {
		return username;
	}

	public long getTime() {
		return time;
	}

	public T getValue() {
		return value;
	}
}
