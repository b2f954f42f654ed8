package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * <p>
 * A {@link com.obmenix.isxc.threshold.model.TemporalRange} is a type of
 * {@link com.obmenix.isxc.threshold.model.TemporalThreshold} that monitors a
 * {@link com.obmenix.isxc.model.Sensor} reading that is a {@link Double} value.
 * This type of threshold is violated when the reading is <em>outside</em> of an
 * allotted range of values.
 * <p>
 * Please see {@link com.obmenix.isxc.threshold.model.TemporalThreshold} and
 * {@link com.obmenix.isxc.threshold.model.Threshold}.
 *
 */
public class TemporalRange extends TemporalThreshold {

	/**
	 * The default time interval.
	 */
	protected static final int DEFAULT_TIME_INTERVAL = 10;

	/**
	 * The desired minimum value. Required.
	 */
	private double minimumValue;

	/**
	 * The desired maximum value. Required.
	 */
	private double maximumValue;

	/**
	 * Instantiate a new instance of the threshold object.
	 * 
	 * @param deviceIdentifier The device identifier.
	 * @param label            The threshold label.
	 * @param sensorIdentifier The sensor identifier.
	 * @param timeInterval     The time interval.
	 * @param minimumValue     The desired minimum value.
	 * @param maximumValue     The desired maximum value.
	 */
	public TemporalRange(String deviceIdentifier, String label, String sensorIdentifier, int timeInterval,
			double minimumValue, double maximumValue) {
		super(deviceIdentifier, label, sensorIdentifier, timeInterval);
		this.minimumValue = minimumValue;
		this.maximumValue = maximumValue;
	}

	/**
	 * Instantiate a new empty instance of the threshold object.
	 * 
	 * @deprecated TemporalRange objects should not be created using the no-arg
	 *             constructor.
	 */
	@Deprecated
	public TemporalRange() {
	}

	/**
	 * Get the minimum value desired.
	 * 
	 * @return The minimum value.
	 */
	public double getMinimumValue() {
		return minimumValue;
	}

	/**
	 * Set the minimum value to be achieved.
	 * 
	 * @param minimumValue The minimum value.
	 */
	public void setMinimumValue(double minimumValue) {
		this.minimumValue = minimumValue;
	}

	/**
	 * Get the maximum value desired.
	 * 
	 * @return The maximum value.
	 */
	public double getMaximumValue() {
		return maximumValue;
	}

	/**
	 * Set the maximum value to be achieved.
	 * 
	 * @param maximumValue The maximum value.
	 */
	public void setMaximumValue(double maximumValue) {
		this.maximumValue = maximumValue;
	}

	@Override
	public boolean isNormalized(Object o) {
		// Only a boxed Double is tested; any other type or null is neither normalized nor
		// violated.
		if (o instanceof Double) {
			double value = (Double) o;
			// Both bounds are inclusive. If minimumValue exceeds maximumValue, no reading is
			// normalized and every Double reading is violated. A NaN reading is neither normalized
			// nor violated.
			return minimumValue <= value && value <= maximumValue;
		} else {
			return false;
		}
	}

	@Override
	public boolean isViolated(Object o) {
		if (o instanceof Double) {
			double value = (Double) o;
			return value < minimumValue || value > maximumValue;
		} else {
			return false;
		}
	}

	@Override
	public int getDefaultTimeInterval() {
		return DEFAULT_TIME_INTERVAL;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof TemporalRange))
			return false;
		TemporalRange other = (TemporalRange) obj;
		// Bit-pattern comparison keeps equals consistent with hashCode, including for NaN and
		// signed zero.
		if (Double.doubleToLongBits(getMinimumValue()) != Double.doubleToLongBits(other.getMinimumValue()))
			return false;
		if (Double.doubleToLongBits(getMaximumValue()) != Double.doubleToLongBits(other.getMaximumValue()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		long temp = Double.doubleToLongBits(getMinimumValue());
		result = prime * result + (int) (temp ^ (temp >>> 32));
		// Each bound is folded to 32 bits as Double.hashCode does and mixed in with the multiplier
		// 31, minimum first.
		temp = Double.doubleToLongBits(getMaximumValue());
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append("\t\t\tTemporalRange\n");
		builder.append("\t\t\tgetMinimumValue()=");
		builder.append(getMinimumValue());
		builder.append(",\n");
		builder.append("\t\t\tgetMaximumValue()=");
		builder.append(getMaximumValue());
		builder.append(",\n");
		builder.append("\t\t\thashCode()=");
		builder.append(hashCode());
		builder.append("\n");
		return builder.toString();
	}

	@Override
	public List<ThresholdChange> checkForChange(Threshold other) {
		
		List<ThresholdChange> changeList = super.checkForChange(other);
		// other must be a TemporalRange, or a ClassCastException is thrown.
		TemporalRange otherCast = (TemporalRange) other;

		// Changes are appended after the inherited ones, maximum first and then minimum. The
		// primitive comparison reports a NaN bound as changed even when both bounds are NaN.
		if (this.getMaximumValue() != otherCast.getMaximumValue()) {
			changeList.add(new ThresholdChange("Maximum", String.valueOf(this.getMaximumValue()),
					String.valueOf(otherCast.getMaximumValue()), true));
		}
		if (this.getMinimumValue() != otherCast.getMinimumValue()) {
			changeList.add(new ThresholdChange("Minimum", String.valueOf(this.getMinimumValue()),
					String.valueOf(otherCast.getMinimumValue()), true));
		}

		return changeList;
	}

}
