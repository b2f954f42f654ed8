/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.devices;

/**
 * How serious a device's or an alert's state is.
 */
public enum Severity {
	NONE, INFO, WARN, ERROR, CRITICAL, FAIL;

	/**
	 * @return whether this severity raises an alarm (everything above INFO)
	 */
	public boolean isAlert() {
		return compareTo(INFO) > 0;
	}
}
