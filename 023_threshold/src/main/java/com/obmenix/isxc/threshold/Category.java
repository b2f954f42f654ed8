package com.obmenix.isxc.threshold;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of event categories. Used to describe which category for an event based alarm.
 */
public enum Category {
	/**
	 * Each constant's number matches its declaration position, 0 to 13. fromValue maps integers
	 * back through these numbers, so renumbering a constant changes what a stored integer decodes
	 * to.
	 */
	FAULT(0), TEMPERATURE(1), COMMUNICATION(2), HUMIDITY(3), BYPASS(4), BATTERY(5), POWER(6), COOLING(7), RACK_ACCESS(8), INPUT(9), OUTPUT(
			10), LGP(11), DEVICE(12), UNKNOWN(13);

	/** internal value of the enum. */
	private final int value;

	/** Map used to preserve efficient access to the enum when converting values. */
	private static final Map<String, Category> STRINGTOENUM = new HashMap<String, Category>(13, 1);
	static {
		// The keys are the upper-case constant names, such as "RACK_ACCESS". This is why
		// fromString upper-cases its input before the lookup.
		for (final Category c : values()) {
			STRINGTOENUM.put(c.toString(), c);
		}
	}

	/**
	 * Constructor for enum values.
	 * @param value
	 *        integer internal value for the enum component.
	 */
	private Category(final int value) {
		this.value = value;
	}

	/**
	 * Returns the enum internal integer value.
	 * @return internal value of the enum.
	 */
	public int value() {
		return this.value;
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is FAULT
	 */
	public boolean isFault() {
		return this.equals(FAULT);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is TEMPERATURE
	 */
	public boolean isTemperature() {
		return this.equals(TEMPERATURE);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is COMMUNICATION
	 */
	public boolean isCommunication() {
		return this.equals(COMMUNICATION);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is HUMIDITY
	 */
	public boolean isHumidity() {
		return this.equals(HUMIDITY);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is BYPASS
	 */
	public boolean isBypass() {
		return this.equals(BYPASS);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is BATTERY
	 */
	public boolean isBattery() {
		return this.equals(BATTERY);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is POWER
	 */
	public boolean isPower() {
		return this.equals(POWER);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is COOLING
	 */
	public boolean isCooling() {
		return this.equals(COOLING);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is RACK_ACCESS
	 */
	public boolean isRackAccess() {
		return this.equals(RACK_ACCESS);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is INPUT
	 */
	public boolean isInput() {
		return this.equals(INPUT);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is OUTPUT
	 */
	public boolean isOutput() {
		return this.equals(OUTPUT);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is LGP
	 */
	public boolean isLGP() {
		return this.equals(LGP);
	}
	
	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is DEVICE
	 */
	public boolean isDevice() {
		return this.equals(DEVICE);
	}
	
	/**
	 * Gets the enum value for the given string representation of an enum value. Note: if not found an IllegalArgumentException is
	 * thrown. The string will be compared in an uppercase form so providing a case-agnosting string should not throw the
	 * exception.
	 * @param s
	 *        string representation of the enum value
	 * @return the enum value matching the string
	 */
	public static Category fromString(final String s) throws IllegalArgumentException {
		// The input is upper-cased before the lookup, so "rack_access" and "Rack_Access" both give
		// RACK_ACCESS. A null string throws NullPointerException rather than
		// IllegalArgumentException.
		final Category c = STRINGTOENUM.get(s.toUpperCase());
		if (c != null) {
			return c;
		}

		// Unlike fromValue, an unknown name is rejected here instead of being mapped to UNKNOWN.
		throw new IllegalArgumentException("Unknown category: " + s);
	}

	/**
	 * Gets the enum value for the given integer representation. Note: if not found Category.UNKNOWN is returned.
	 * @param value
	 *        integral value to be looked up
	 * @return the enum value matching the integer
	 */
	public static Category fromValue(final int value) {
		// This is a linear scan over the constants. Any value outside 0 to 13, such as -1 or 14,
		// gives UNKNOWN instead of an exception.
		for (final Category c : values()) {
			if (c.value == value) {
				return c;
			}
		}
		return Category.UNKNOWN;
	}
}
