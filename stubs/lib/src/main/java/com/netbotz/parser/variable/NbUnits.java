/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable;

import java.util.Map;

/**
 * Units a sensor reads in; the label is the short one, e.g. "°C".
 */
public class NbUnits extends Variable {

	private static final long	serialVersionUID	= 1L;

	public NbUnits(String id, String label) {
		super(id, label);
	}

	private String	alternateUnitsId;
	private double	scale	= 1;
	private double	offset;

	/**
	 * @return whether values are shown in other units (e.g. °F for °C)
	 */
	public boolean needsConversion() {
		return alternateUnitsId != null;
	}

	/**
	 * @return the units values are shown in, from the units by id
	 */
	public NbUnits getAlternateUnits(Map<String, NbUnits> unitsMap) {
		return unitsMap.get(alternateUnitsId);
	}

	/**
	 * @return the value in the alternate units
	 */
	public double convert(double value) {
		return convert(value, false);
	}

	/**
	 * @param difference whether the value is a difference of two values, which converts without
	 *            the offset
	 */
	public double convert(double value, boolean difference) {
		return value * scale + (difference ? 0 : offset);
	}

	public String getShortLabel() {
		return getLabel();
	}
}
