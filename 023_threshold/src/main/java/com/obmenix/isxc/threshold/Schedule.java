package com.obmenix.isxc.threshold;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Model representation of a schedule to be used within {@link com.obmenix.isxc.threshold.model.Threshold Threshold}s. Essentially a
 * wrapper of the string representation of the schedule.
 */
public final class Schedule implements Serializable {

	/** String representation used to calculate the schedule. */
	private String encodedSchedule = "0 0 0 0 0 0 0";

	/** Initializes a default constructor. */
	public Schedule() {
		// do nothing
	}

	/**
	 * Construcs a new Schedule object from the given string.
	 * @param encodedSchedule
	 *        Space separated hexadecimal string representation of the schedule, one token per day of the week.
	 */
	public Schedule(final String encodedSchedule) {
		// isScheduleValid returns false for null, empty or malformed day tokens, and throws by
		// itself for a wrong token count. Either way the caller gets IllegalArgumentException and
		// the field keeps its prior value.
		if (!ScheduleUtils.isScheduleValid(encodedSchedule)) {
			throw new IllegalArgumentException("invalid argument");
		}
		this.encodedSchedule = encodedSchedule;
	}

	/**
	 * Returns the encoded form of the schedule. This will be a space separated string of alpha num encoded
	 * @return alpha num encoded schedule
	 */
	public String getEncodedSchedule() {
		return this.encodedSchedule;
	}

	/**
	 * Sets the encoded schedule represented by this Schedule.
	 * @param encodedSchedule
	 *        Space separated hexadecimal string representation of the schedule, one token per day of the week.
	 */
	public void setEncodedSchedule(final String encodedSchedule) {
		if (!ScheduleUtils.isScheduleValid(encodedSchedule)) {
			throw new IllegalArgumentException("invalid argument");
		}
		this.encodedSchedule = encodedSchedule;
	}

	/**
	 * Checks of the current time is within a period for which alarm should be deactivated by this schedule.
	 * @return boolean value specifying if the alarm associated with this schedule is disabled by this schedule
	 */
	public boolean isDisabled() {
		// A default schedule is never decoded, and it never disables. This covers the initial "0 0
		// 0 0 0 0 0".
		if (this.isDefaultSchedule()) {
			return false;
		}
		// The check uses the current local time, so repeated calls can return different results.
		return ScheduleUtils.disabledBySchedule(Calendar.getInstance(), this.encodedSchedule);
	}

	/**
	 * Convenience method to check if the current time is within a period for which alarm activity is to be enabled by this schedule
	 * @return boolean value specifying if the alarm associated with this schedule is enabled by this schedule
	 */
	public boolean isEnabled() {
		if (this.isDefaultSchedule()) {
			return true;
		}
		return !ScheduleUtils.disabledBySchedule(Calendar.getInstance(), this.encodedSchedule);
	}

	/**
	 * Checks if this underlying schedule is a default schedule, where "default" is essentially defined as a schedule that only has
	 * zeros and spaces.
	 * @return true if this is a default schedule, false otherwise.
	 */
	public boolean isDefaultSchedule() {
		// The whole string must consist only of '0' and spaces. A day written as 24 zero digits
		// therefore also counts as default.
		return this.encodedSchedule.matches("[0 ]*");
	}

	/**
	 * Convenience method, simply an antonym of {@link #isDefaultSchedule()}.
	 * @return true if this is not a default schedule, false otherwise.
	 */
	public boolean notDefaultSchedule() {
		return !isDefaultSchedule();
	}

	/**
	 * Hashcode implementation based on the encoded schedule.
	 * @return the hash code for this object
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// hashCode and equals depend only on encodedSchedule. An instance held in a hash-based
		// collection must not be changed through setEncodedSchedule while it is stored there.
		result = prime * result + getEncodedSchedule().hashCode();
		return result;
	}

	/**
	 * Prints out a string representation of Schedule
	 * @return toString implementation
	 */
	@Override
	public String toString() {
		return String.valueOf(this.getEncodedSchedule());
	}

	/**
	 * Compares another object to this Schedule to check if they are equal.
	 * @param obj
	 *        instance to be checked if it equals this one
	 * @return true if obj is an instance of Schedule and equals this one or if obj == this
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Schedule)) {
			return false;
		}
		final Schedule other = (Schedule) obj;
		// This is a plain text comparison. "A0..." and "a0..." are unequal even though they decode
		// to the same bits.
		if (!this.getEncodedSchedule().equals(other.getEncodedSchedule())) {
			return false;
		}
		return true;
	}
}
