package com.obmenix.isxc.threshold;

import java.util.HashMap;
import java.util.Map;

/**
 * Severity module enum
 */
public enum Severity {
	/**
	 * The numbers match declaration order, 0 to 4. fromValue decodes against them.
	 */
	INFORMATION(0), WARNING(1), ERROR(2), CRITICAL(3), FAILURE(4);

	/** enum internal value. */
	private final int value;

	/** Map used to preserve efficient access to the enum when converting values. */
	private static final Map<String, Severity> STRINGTOENUM;
	static {
		// The keys are the exact upper-case constant names.
		STRINGTOENUM = new HashMap<String, Severity>();
		for (final Severity s : values()) {
			STRINGTOENUM.put(s.toString(), s);
		}
	}

	/**
	 * Constructor for enum values.
	 * @param value
	 *        integer internal value for the enum component.
	 */
	private Severity(final int value) {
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
	 * @return true if this enum value is INFORMATION
	 */
	public boolean isInformation() {
		return this.equals(INFORMATION);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is WARNING
	 */
	public boolean isWarning() {
		return this.equals(WARNING);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is ERROR
	 */
	public boolean isError() {
		return this.equals(ERROR);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is CRITICAL
	 */
	public boolean isCritical() {
		return this.equals(CRITICAL);
	}

	/**
	 * Helper to compare to a desired enum value
	 * @return true if this enum value is FAILURE
	 */
	public boolean isFailure() {
		return this.equals(FAILURE);
	}

	/**
	 * Gets the enum value for the given string representation of an enum value. Note: if not found, Severity.ERROR is returned.
	 * You can also pass one of the following short or expanded values to get the associated enum value: info, informational,
	 * warn, warning, crit, critical, fail and failure
	 * @param s
	 *        string representation of the enum value
	 * @return the enum value matching the string
	 */
	@SuppressWarnings("boxing")
	public static Severity fromString(final String s) {
		// The lookup is case-sensitive and, unlike Category.fromString, the input is not
		// upper-cased. A null s is not rejected; it falls through every branch to ERROR.
		final Severity s2 = STRINGTOENUM.get(s);
		if (s2 != null) {
			return s2;
		}

		// The aliases are lower-case only, so "Warning" matches neither the map nor an alias and
		// becomes ERROR. "err" and "error" have no alias because the fallback already yields
		// ERROR.
		if ("info".equals(s) || "informational".equals(s)) {
			return INFORMATION;
		} else if ("warn".equals(s) || "warning".equals(s)) {
			return WARNING;
		} else if ("crit".equals(s) || "critical".equals(s)) {
			return CRITICAL;
		} else if ("fail".equals(s) || "failure".equals(s)) {
			return FAILURE;
		}

		// This method never throws; anything unrecognised maps to ERROR.
		return ERROR;
	}

	/**
	 * Gets the enum value for the given integer representation. Note: if not found, Severity.ERROR is returned.
	 * @param value
	 *        integral value to be looked up
	 * @return the enum value matching the integer
	 */
	public static Severity fromValue(final int value) {
		for (final Severity s : values()) {
			if (s.value == value) {
				return s;
			}
		}
		// Values outside 0 to 4 map to ERROR.
		return Severity.ERROR;
	}

	/**
	 * Gets a short string representation of the enum
	 * @param s
	 *        enum to be represented
	 * @return short string representation where: info = INFORMATION, warn = WARNING, crit = CRITICAL, fail = FAILURE and err =
	 *         ERROR
	 */
	public static String toShortString(final Severity s) {
		// A null s throws NullPointerException. Every output passes back through fromString to the
		// same constant, with "err" reaching ERROR via the fallback.
		switch (s) {
			case INFORMATION:
				return "info";
			case WARNING:
				return "warn";
			case CRITICAL:
				return "crit";
			case FAILURE:
				return "fail";
			default:
				return "err";
		}
	}

	/**
	 * Gets a long string representation of the enum
	 * @param s
	 *        enum to be represented
	 * @return long string representation where: informational = INFORMATION, warning = WARNING, critical = CRITICAL, failure =
	 *         FAILURE and error = ERROR
	 */
	public static String toLongString(final Severity s) {
		// ERROR is reached through default, so any constant added later would also print as
		// "error".
		switch (s) {
			case INFORMATION:
				return "informational";
			case WARNING:
				return "warning";
			case CRITICAL:
				return "critical";
			case FAILURE:
				return "failure";
			default:
				return "error";
		}
	}
}
