/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

import java.io.Serializable;

/**
 * A piece of sensor data for a report table.
 */
public class SensorData implements Serializable {

	private static final long	serialVersionUID	= 1L;
}
