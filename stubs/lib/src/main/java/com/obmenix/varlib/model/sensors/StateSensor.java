/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

/**
 * A sensor whose value is one of its states, named by a label (e.g. "Open", "Closed").
 */
public class StateSensor extends Sensor {

	private static final long		serialVersionUID	= 1L;

	private SensorValue<String>		value;

	public StateSensor(String id, String podId, String label, String classPath, SensorValue<String> value) {
		super(id, podId, label, classPath);
		this.value = value;
	}

	@Override
	public SensorValue<String> getSensorValue() {
		return value;
	}

	public void setSensorValue(SensorValue<String> value) {
		this.value = value;
	}

	/**
	 * A state has no units: the context converts nothing.
	 */
	@Override
	public SensorCalculationContext getCalculatedValueContext(SensorValueCalculator svc, ISensorValueTranslator svt,
			boolean normalizeValue, UserSensorFormatRequest ufr) {
		return new SensorCalculationContext(null, null);
	}

	/**
	 * @return the label of the current state
	 */
	@Override
	public CalculatedSensorValue getCalculatedValue(SensorValueCalculator svc, ISensorValueTranslator svt,
			SensorCalculationContext calcContext, UserSensorFormatRequest ufr) {
		return new CalculatedSensorValue(value.getValue());
	}
}
