/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The values a sensor had over a span of time, oldest first.
 */
public class SensorHistory implements Serializable {

	private static final long				serialVersionUID	= 1L;

	private final String					sensorId;
	private final List<SensorValue<?>>		values;

	public SensorHistory(String sensorId, List<SensorValue<?>> values) {
		this.sensorId = sensorId;
		this.values = new ArrayList<SensorValue<?>>(values);
	}

	public String getSensorId() {
		return sensorId;
	}

	public List<SensorValue<?>> getValues() {
		return values;
	}
}
