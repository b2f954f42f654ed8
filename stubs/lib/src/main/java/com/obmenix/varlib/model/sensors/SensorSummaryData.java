/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

import java.io.Serializable;

/**
 * A summary of a sensor's values over a span of time, for a report.
 */
public class SensorSummaryData implements Serializable {

	private static final long	serialVersionUID	= 1L;
}
