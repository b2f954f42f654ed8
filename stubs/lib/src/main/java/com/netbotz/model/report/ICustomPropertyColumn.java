/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.report;

/**
 * A report column that shows a custom property.
 */
public interface ICustomPropertyColumn {

	/**
	 * What the property's value belongs to: a device, or a sensor.
	 */
	enum AssociationType {
		DEVICE, SENSOR
	}
}
