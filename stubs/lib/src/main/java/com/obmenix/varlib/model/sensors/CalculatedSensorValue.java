/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

/**
 * A sensor value made ready for display.
 */
public class CalculatedSensorValue {

	private final String	displayValue;

	public CalculatedSensorValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public String getDisplayValue() {
		return displayValue;
	}
}
