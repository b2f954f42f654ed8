/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.alert;

import java.io.Serializable;

import com.obmenix.varlib.model.devices.Severity;

/**
 * An alert raised on a device.
 */
public class Alert implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		deviceId;
	private final Severity		severity;
	private final boolean		resolved;

	public Alert(String deviceId, Severity severity, boolean resolved) {
		this.deviceId = deviceId;
		this.severity = severity;
		this.resolved = resolved;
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
}
