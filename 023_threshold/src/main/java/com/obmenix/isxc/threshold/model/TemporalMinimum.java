package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * <p>
 * A {@link com.obmenix.isxc.threshold.model.TemporalMinimum} is a type of
 * {@link com.obmenix.isxc.threshold.model.TemporalThreshold} that monitors a
 * {@link com.obmenix.isxc.model.Sensor} reading that is a {@link Double} value.
 * This type of threshold is violated when the reading is <em>lower than</em> a
 * minimum value.
 * <p>
 * Please see {@link com.obmenix.isxc.threshold.model.TemporalThreshold} and
 * {@link com.obmenix.isxc.threshold.model.Threshold}.
 * 
 *
 */
public class TemporalMinimum extends TemporalThreshold {

	/**
	 * The default time interval.
	 */
	protected static final int DEFAULT_TIME_INTERVAL = 30;

	/**
	 * The desired minimum value. Required.
	 */
	private double minimumValue;

	/**
	 * Instantiate a new instance of the threshold object.
	 * 
	 * @param deviceIdentifier The asset identifier.
	 * @param label            The threshold label.
	 * @param sensorIdentifier The sensor identifier.
	 * @param timeInterval     The time interval.
	 * @param minimumValue     The desired minimum value.
	 */
	public TemporalMinimum(String deviceIdentifier, String label, String sensorIdentifier, int timeInterval,
			double minimumValue) {
		super(deviceIdentifier, label, sensorIdentifier, timeInterval);
		this.minimumValue = minimumValue;
	}

	/**
	 * Instantiate a new empty instance of the threshold object.
	 * 
	 * @deprecated TemporalMinimum objects should not be created using the no-arg
	 *             constructor.
	 */
	@Deprecated
	public TemporalMinimum() {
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

	@Override
	public boolean isNormalized(Object o) {
		// Only a boxed Double is tested; an Integer, a Float or null gives false here and in
		// isViolated, so such a reading is neither normalized nor violated.
		if (o instanceof Double) {
			double d = (Double) o;
			// A reading equal to the minimum counts as normal. A NaN reading fails both this test
			// and the strict test in isViolated.
			return d >= minimumValue;
		} else {
			return false;
		}
	}

	@Override
	public boolean isViolated(Object o) {
		if (o instanceof Double) {
			double d = (Double) o;
			return d < minimumValue;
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
		if (!(obj instanceof TemporalMinimum))
			return false;
		TemporalMinimum other = (TemporalMinimum) obj;
		// Compares bit patterns, so NaN equals NaN and 0.0 differs from -0.0, which keeps equals
		// consistent with hashCode.
		if (Double.doubleToLongBits(getMinimumValue()) != Double.doubleToLongBits(other.getMinimumValue()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		long temp = Double.doubleToLongBits(getMinimumValue());
		// Folds the 64 bits into an int as Double.hashCode does; 1.0 has bits 0x3FF0000000000000
		// and folds to 0x3FF00000.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append("\t\t\tTemporalMinimum\n");
		builder.append("\t\t\tgetMinimumValue()=");
		builder.append(getMinimumValue());
		builder.append(",\n");
		builder.append("\t\t\thashCode()=");
		builder.append(hashCode());
		builder.append("\n");
		return builder.toString();
	}

	@Override
	public List<ThresholdChange> checkForChange(Threshold other) {
		
		List<ThresholdChange> changeList = super.checkForChange(other);
		// other must be a TemporalMinimum, or a ClassCastException is thrown.
		TemporalMinimum otherCast = (TemporalMinimum) other;

		// Uses the primitive operator, unlike equals: a NaN minimum always counts as changed,
		// while 0.0 against -0.0 does not.
		if (this.getMinimumValue() != otherCast.getMinimumValue()) {
			changeList.add(new ThresholdChange("Minimum", String.valueOf(this.getMinimumValue()),
					String.valueOf(otherCast.getMinimumValue()), true));
		}

		return changeList;
	}

}
