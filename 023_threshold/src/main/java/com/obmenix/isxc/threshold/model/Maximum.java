package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.HibernateSpecific;
import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * Thin extension of the SensorThreshold class which adds on the attributes necessary for sensors when the threshold represents a
 * maximum value.
 */
public class Maximum extends SensorThreshold {
	/**
	 * Maximum value that the sensor is allowed (inclusive).
	 */
	private double maximumValue;

	/**
	 * Creates a sensor threshold object that represents the maximum value for a given sensor.
	 * @param deviceIdentifier
	 *        device for which this alarm is configured
	 * @param label
	 *        textual label that can be used by a user to describe this alarm
	 * @param sensorIdentifier
	 *        identifier for the sensor whose values will be bound by this alarm
	 * @param maximumValue
	 *        the maximum value allowed for the sensor (inclusive)
	 */
	public Maximum(final String deviceIdentifier, final String label, final String sensorIdentifier, final double maximumValue) {
		super(deviceIdentifier, label, sensorIdentifier);

		// Any double is accepted, including NaN and infinities.
		this.maximumValue = maximumValue;
	}

	/**
	 * Default constructor for hibernate Deprecated indicated that this will not be called for constructing new instances
	 */
	@SuppressWarnings("deprecation")
	@HibernateSpecific
	@Deprecated
	public Maximum() {
		// The maximum stays 0.0 until set.
		super();
	}

	/**
	 * Returns the maximum value allowed by this threshold
	 * @return the maximum value to which tracked sensor values should be below (inclusive)
	 */
	public double getMaximumValue() {
		return this.maximumValue;
	}

	/**
	 * Sets the maximum value allowed by this threshold
	 * @param maximumValue
	 *        the maximum value to which tracked sensor values should be below (inclusive)
	 */
	public void setMaximumValue(final double maximumValue) {
		this.maximumValue = maximumValue;
	}

	/**
	 * Checks if a state represents a "normalized" or non alarm condition
	 * @param state
	 *        the state to be checked.
	 * @return true if the state represents normalized operation, false otherwise.
	 * @see Threshold#isNormalized(Object)
	 */
	@Override
	public boolean isNormalized(final Object state) {
		if (state instanceof Double) {
			final double d = ((Double) state).doubleValue();
			// The bound is inclusive. With a maximum of 30.0, a state of 30.0 is normalized and
			// 30.1 is violated. A NaN state is neither normalized nor violated.
			return d <= getMaximumValue();
		}
		// Only Double states are evaluated. Integer, Float or null are neither normalized nor
		// violated.
		return false;
	}

	/**
	 * Checks if a state represents a "violation" or alarm condition
	 * @param state
	 *        the state to be checked.
	 * @return true if the state represents an alarm, false otherwise.
	 * @see Threshold#isViolated(Object)
	 */
	@Override
	public boolean isViolated(final Object state) {
		if (state instanceof Double) {
			final double d = ((Double) state).doubleValue();
			// This is the exact complement of isNormalized for every non-NaN Double.
			return d > getMaximumValue();
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// This is the standard bit-based hash of a double. It agrees with equals, which also
		// compares doubleToLongBits, so NaN equals NaN while 0.0 and -0.0 differ.
		final long temp = Double.doubleToLongBits(getMaximumValue());
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof Maximum)) {
			return false;
		}
		final Maximum other = (Maximum) obj;
		// Bit patterns are compared, not numeric values, which keeps equals consistent with
		// hashCode.
		if (Double.doubleToLongBits(getMaximumValue()) != Double.doubleToLongBits(other.getMaximumValue())) {
			return false;
		}
		return true;
	}

	/**
	 * Standard method for String representation. An override of {@link Object#toString()}
	 * @return string representation of this threshold
	 */
	@SuppressWarnings("boxing")
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(super.toString());
		// The tab depth nests this output under the SensorThreshold text produced by
		// super.toString().
		builder.append("\t\tMaximum\n");
		builder.append("\t\t\tgetMaximumValue()=");
		builder.append(getMaximumValue());
		builder.append(",\n\t\t\thashCode()=");
		builder.append(hashCode());
		builder.append("\n");
		return builder.toString();
	}

	/**
	 * Compares the current threshold values to another set of values for this threshold. At this stage is segregated out so that
	 * derived classes can report "most derived" information prior to the super class.
	 * @param thresh
	 *        threshold to compare these values to
	 * @return a list of changes made
	 */
	@Override
	public List<ThresholdChange> checkForChange(Threshold thresh) {
		List<ThresholdChange> list = super.checkForChange(thresh);

		// thresh must be a Maximum; otherwise this cast throws ClassCastException. The superclass
		// changes are already in the list.
		Maximum max = (Maximum) thresh;

		// This uses numeric !=, unlike equals. NaN against NaN is reported as a change, while 0.0
		// against -0.0 is not.
		if (getMaximumValue() != max.getMaximumValue()) {
			// The flag is true so that the numeric values are converted for display. This
			// instance's value is recorded as the new value.
			list.add(new ThresholdChange("Maximum", String.valueOf(getMaximumValue()), String.valueOf(max.getMaximumValue()), true));
		}

		return list;
	}
}
