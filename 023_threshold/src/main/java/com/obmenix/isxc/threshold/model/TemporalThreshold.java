package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * A {@link com.obmenix.isxc.threshold.model.TemporalThreshold} is a specialized sensor threshold that carries a time
 * interval between evaluations. Concrete classes that inherit from this construct may also require additional data in
 * order to perform the evaluation.
 * <p>
 * Please see {@link com.obmenix.isxc.threshold.EventThreshold} and {@link com.obmenix.isxc.model.Sensor}.
 * 
 * 
 */
public abstract class TemporalThreshold extends SensorThreshold {

	/**
	 * The time interval between evaluations.
	 */
	private int timeInterval;

	/**
	 * Instantiate a new instance of a {@link TemporalThreshold}.
	 * 
	 * @param deviceIdentifier The asset identifier.
	 * @param label            The identifier.
	 * @param sensorIdentifier The sensor identifier
	 * @param timeInterval     The time interval.
	 */
	public TemporalThreshold(String deviceIdentifier, String label, String sensorIdentifier, int timeInterval) {
		super(deviceIdentifier, label, sensorIdentifier);
		// This calls the subclass's getDefaultTimeInterval before subclass fields are set. That
		// works because each subclass returns a static constant.
		setTimeInterval(timeInterval);
	}

	/**
	 * Instantiate a new empty instance of a {@link TemporalThreshold}.
	 * @deprecated TemporalThreshold objects should not be created using the
	 *             no-arg constructor.
	 */
	@Deprecated
	public TemporalThreshold() {
		// timeInterval stays 0 here because setTimeInterval is not called, so no default is
		// applied.
		super();
	}

	/**
	 * Get the time interval between data evaluations (also called "interval" or
	 * "monitoring interval").
	 * 
	 * @return The time interval.
	 */
	public int getTimeInterval() {
		return timeInterval;
	}

	/**
	 * Set the time interval between data evaluations (also called "interval" or "monitoring interval"). A negative value
	 * implies default.
	 * 
	 * @param timeInterval The time interval. A negative value implies default.
	 */
	public void setTimeInterval(int timeInterval) {
		// Any negative value maps to the default, so -1 becomes 10 in a TemporalRange. Zero is
		// kept as given.
		if (timeInterval < 0) {
			timeInterval = getDefaultTimeInterval();
		}
		this.timeInterval = timeInterval;
	}

	/**
	 * Get the default value of the time interval.
	 * 
	 * @return The default time interval.
	 */
	public abstract int getDefaultTimeInterval();

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof TemporalThreshold))
			return false;
		TemporalThreshold other = (TemporalThreshold) obj;
		if (getTimeInterval() != other.getTimeInterval())
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		return prime * result + getTimeInterval();
	}

	@Override
	public String toString() {
		// hashCode() dispatches to the most derived class, so every level of toString prints the
		// same final hash.
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append("\t\tTemporalThreshold\n");
		builder.append("\t\t\tgetTimeInterval()=");
		builder.append(getTimeInterval());
		builder.append(",\n");
		builder.append("\t\t\thashCode()=");
		builder.append(hashCode());
		builder.append("\n");
		return builder.toString();
	}

	@Override
	public List<ThresholdChange> checkForChange(Threshold other) {
		
		List<ThresholdChange> changeList = super.checkForChange(other);
		// other must be non-null and a TemporalThreshold, or the inherited comparison or this cast
		// throws.
		TemporalThreshold otherCast = (TemporalThreshold) other;

		if (this.getTimeInterval() != otherCast.getTimeInterval()) {
			changeList.add(new ThresholdChange("Time Interval", String.valueOf(this.getTimeInterval()),
					String.valueOf(otherCast.getTimeInterval())));
		}

		return changeList;
	}

}
