/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts numbers between the units the server defines and formats them for display.
 */
public class SensorValueCalculator {

	/** The text of a value that is unknown or cannot be converted. */
	private static final String			UNKNOWN	= "-";

	private final Map<String, Units>	units	= new HashMap<String, Units>();

	public SensorValueCalculator(Collection<Units> units) {
		for (Units each : units) {
			this.units.put(each.getUid(), each);
		}
	}

	/**
	 * @return the units of that id, null when there are none (or the id is null)
	 */
	public Units getUnits(String uid) {
		return uid == null ? null : units.get(uid);
	}

	/**
	 * @return the value converted from one units into the other; unchanged when neither is known; NaN
	 *         when only one is known or they measure different kinds
	 */
	public double convert(double value, Units from, Units to) {
		if (from == null && to == null) {
			return value;
		}
		if (from == null || to == null || !from.getKind().equals(to.getKind())) {
			return Double.NaN;
		}
		double base = value * from.getFactor() + from.getOffset();
		return (base - to.getOffset()) / to.getFactor();
	}

	/**
	 * @param value the value in the context's source units, null when unknown
	 * @return the value in the context's target units, rounded to the requested fraction digits, and
	 *         its text
	 */
	public CalculatedNumSensorValue calculate(Double value, SensorCalculationContext context,
			UserSensorFormatRequest request) {
		Units target = context.getTargetUnits();
		String label = target == null ? "" : target.getShortLabel();
		double converted = value == null ? Double.NaN : convert(value, context.getSourceUnits(), target);
		if (Double.isNaN(converted) || Double.isInfinite(converted)) {
			return new CalculatedNumSensorValue(UNKNOWN, Double.NaN, label, false);
		}
		double rounded = BigDecimal.valueOf(converted)
				.setScale(request.getMaximumFractionDigits(), RoundingMode.HALF_EVEN).doubleValue();
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumFractionDigits(request.getMinimumFractionDigits());
		format.setMaximumFractionDigits(request.getMaximumFractionDigits());
		format.setGroupingUsed(request.isGroupingUsed());
		String text = format.format(rounded);
		if (request.isShowUnits() && !label.isEmpty()) {
			text += " " + label;
		}
		return new CalculatedNumSensorValue(text, rounded, label, true);
	}
}
