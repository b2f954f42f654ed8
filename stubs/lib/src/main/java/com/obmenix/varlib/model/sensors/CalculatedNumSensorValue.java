/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

/**
 * A number read by a sensor, converted into the units it is shown in and formatted.
 */
public class CalculatedNumSensorValue extends CalculatedSensorValue {

	private final double	displayNumValue;
	private final String	displayUnitsShortLabel;
	private final boolean	displayValueOk;

	/**
	 * @param displayValueOk false when the value is unknown or cannot be converted into the units
	 */
	public CalculatedNumSensorValue(String displayValue, double displayNumValue, String displayUnitsShortLabel,
			boolean displayValueOk) {
		super(displayValue);
		this.displayNumValue = displayNumValue;
		this.displayUnitsShortLabel = displayUnitsShortLabel;
		this.displayValueOk = displayValueOk;
	}

	/**
	 * @return the value in the display units, NaN when it is not ok
	 */
	public double getDisplayNumValue() {
		return displayNumValue;
	}

	public String getDisplayUnitsShortLabel() {
		return displayUnitsShortLabel;
	}

	public boolean isDisplayValueOk() {
		return displayValueOk;
	}
}
