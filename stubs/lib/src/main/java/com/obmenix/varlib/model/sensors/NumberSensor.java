/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

/**
 * A sensor that reads a number in its units ("nbUnitsID").
 */
public class NumberSensor extends Sensor {

	private static final long		serialVersionUID	= 1L;

	private SensorValue<Double>		value;

	public NumberSensor(String id, String podId, String label, String classPath, SensorValue<Double> value) {
		super(id, podId, label, classPath);
		this.value = value;
	}

	@Override
	public SensorValue<Double> getSensorValue() {
		return value;
	}

	public void setSensorValue(SensorValue<Double> value) {
		this.value = value;
	}

	/**
	 * The value is read in the sensor's units; it is shown in the units the request names, else in
	 * the sensor's display units.
	 */
	@Override
	public SensorCalculationContext getCalculatedValueContext(SensorValueCalculator svc, ISensorValueTranslator svt,
			boolean normalizeValue, UserSensorFormatRequest ufr) {
		Units source = svc.getUnits(getString(UNITS_ID));
		if (!normalizeValue) {
			return new SensorCalculationContext(source, source);
		}
		String targetId = ufr.getUnitsId() == null ? getDisplayUnitsId() : ufr.getUnitsId();
		return new SensorCalculationContext(source, svc.getUnits(targetId));
	}

	@Override
	public CalculatedNumSensorValue getCalculatedValue(SensorValueCalculator svc, ISensorValueTranslator svt,
			SensorCalculationContext calcContext, UserSensorFormatRequest ufr) {
		return svc.calculate(value.getValue(), calcContext, ufr);
	}

	/**
	 * @return the current value, converted into the requested units when normalizeValue is true
	 */
	public CalculatedNumSensorValue getCalculatedValue(SensorValueCalculator svc, ISensorValueTranslator svt,
			boolean normalizeValue, UserSensorFormatRequest ufr) {
		return getCalculatedValue(svc, svt, getCalculatedValueContext(svc, svt, normalizeValue, ufr), ufr);
	}
}
