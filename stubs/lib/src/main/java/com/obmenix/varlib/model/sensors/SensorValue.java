/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

import java.io.Serializable;

import com.obmenix.varlib.model.devices.Severity;

/**
 * One reading of a sensor: its value, how serious it is and when it was taken.
 */
public class SensorValue<T extends Serializable> implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final T				value;
	private final Severity		severity;
	private final long			timestamp;

	/**
	 * @param timestamp when the value was read, in milliseconds since the epoch
	 */
	public SensorValue(T value, Severity severity, long timestamp) {
		this.value = value;
		this.severity = severity;
		this.timestamp = timestamp;
	}

	public T getValue() {
		return value;
	}

	public Severity getSeverity() {
		return severity;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
