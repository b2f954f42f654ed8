/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.customsensor;

/**
 * How a composite sensor combines the values of its sensors.
 */
public enum CompositeSensorType {
	/** The mean of the values. */
	AVERAGE,
	/** The total of the values. */
	SUM
}
