/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.alert;

import java.io.Serializable;

import com.obmenix.varlib.model.devices.Severity;

/**
 * An alert raised on a device: its GUID, when it started, the threshold that raised it and how many
 * comments its acknowledgments carry.
 */
public class Alert implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		guid;
	private final String		deviceId;
	private final Severity		severity;
	private final boolean		resolved;
	private final long			startTime;
	private final String		thresholdId;
	private int					commentCount;

	public Alert(String deviceId, Severity severity, boolean resolved) {
		this(null, deviceId, severity, resolved, 0, null);
	}

	/**
	 * @param startTime when the alert started, in milliseconds since the epoch
	 * @param thresholdId the id of the threshold that raised it, null when none did
	 */
	public Alert(String guid, String deviceId, Severity severity, boolean resolved, long startTime, String thresholdId) {
		this.guid = guid;
		this.deviceId = deviceId;
		this.severity = severity;
		this.resolved = resolved;
		this.startTime = startTime;
		this.thresholdId = thresholdId;
	}

	public String getGuid() {
		return guid;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public Severity getSeverity() {
		return severity;
	}

	public boolean isResolved() {
		return resolved;
	}

	public long getStartTimeInMillis() {
		return startTime;
	}

	public String getThresholdId() {
		return thresholdId;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
