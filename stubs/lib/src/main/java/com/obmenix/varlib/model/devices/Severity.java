/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.devices;

/**
 * How serious a device's or an alert's state is, from none to failure.
 */
public enum Severity {
	NONE, INFO, WARN, ERROR, CRITICAL, FAIL;

	/**
	 * @return whether this severity raises an alarm (everything above INFO)
	 */
	public boolean isAlert() {
		return compareTo(INFO) > 0;
	}

	/**
	 * @return the severity's rank: 0 for NONE, rising with the seriousness
	 */
	public int getValue() {
		return ordinal();
	}
}
