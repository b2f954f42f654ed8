/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

/**
 * How a sensor's value is calculated: the units it is read in and the units it is shown in (null
 * for a sensor without units).
 */
public class SensorCalculationContext {

	private final Units	sourceUnits;
	private final Units	targetUnits;

	public SensorCalculationContext(Units sourceUnits, Units targetUnits) {
		this.sourceUnits = sourceUnits;
		this.targetUnits = targetUnits;
	}

	public Units getSourceUnits() {
		return sourceUnits;
	}

	public Units getTargetUnits() {
		return targetUnits;
	}
}
