/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

/**
 * How a user wants a sensor value shown: in which units and with how many fraction digits.
 */
public interface UserSensorFormatRequest {

	/**
	 * @return the units to show the value in, null for the sensor's display units
	 */
	String getUnitsId();

	int getMinimumFractionDigits();

	int getMaximumFractionDigits();

	/**
	 * @return whether the text of the value ends with the units' short label
	 */
	boolean isShowUnits();

	/**
	 * @return whether the text of the value groups thousands
	 */
	boolean isGroupingUsed();
}
