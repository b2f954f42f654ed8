package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * Limits how far a reading may move between two samples. The samples are given as a two-element
 * list of Doubles, first then second, and the sign of delta chooses which direction is watched.
 */
public class RateOfChange extends TemporalThreshold {
    public static final int DEFAULT_TIME_INTERVAL = 60;
    public static final int MINIMUM_TIME_INTERVAL = 60;
    /**
     * This is 7200 seconds. MINIMUM_TIME_INTERVAL equals DEFAULT_TIME_INTERVAL, so the default
     * sits at the bottom of the allowed range.
     */
    public static final int MAXIMUM_TIME_INTERVAL = 2 * 60 * 60;

    private double delta;

    /**
     * Initializes a <code>RateOfChange</code> object with the specified arguments
     * and a default schedule.
     * 
     * @param deviceIdentifier the identifier of the device to which this
     *                         <code>RateOfChange</code> is associated.
     * @param label a user-specified label for this <code>RateOfChange</code>.
     * @param sensorIdentifier the identifier of the sensor to which this
     *                         <code>RateOfChange</code> is associated.
     * @param timeInterval this <code>RateOfChange</code>'s time interval.
     * @param delta this <code>RateOfChange</code>'s alerting delta value.
     */
    public RateOfChange(String deviceIdentifier,
                        String label,
                        String sensorIdentifier,
                        int timeInterval,
                        double delta) {
        super(deviceIdentifier, label, sensorIdentifier, timeInterval);
        this.delta = delta;
    }

    /**
     * Initializes a <code>RateOfChange</code> object with the specified arguments,
     * the default time interval and a default schedule.
     * 
     * @param deviceIdentifier the identifier of the device to which this
     *                         <code>RateOfChange</code> is associated.
     * @param label a user-specified label for this <code>RateOfChange</code>.
     * @param sensorIdentifier the identifier of the sensor to which this
     *                         <code>RateOfChange</code> is associated.
     * @param delta this <code>RateOfChange</code>'s alerting delta value.
     */
    public RateOfChange(String deviceIdentifier,
                        String label,
                        String sensorIdentifier,
                        double delta) {
        super(deviceIdentifier,
              label,
              sensorIdentifier,
              DEFAULT_TIME_INTERVAL);
        this.delta = delta;
    }

    /**
     * Initializes an empty <code>RateOfChange</code> object.
     * 
     * @deprecated Use of this constructor in user code is discouraged.
     *             The fields of an object created this way are left
     *             uninitialized.
     */
    @Deprecated
    public RateOfChange() {}

    /**
     * Return this <code>RateOfChange</code>'s delta value.
     * 
     * @return this <code>RateOfChange</code>'s delta value.
     */
    public double getDelta() {
        return delta;
    }

    /**
     * Sets this <code>RateOfChange</code>'s delta value.
     * 
     * @param delta the delta value to set.
     */
    public void setDelta(double delta) {
        this.delta = delta;
    }

    /**
     * @see TemporalThreshold#setTimeInterval(int)
     */
    @Override
    public void setTimeInterval(int timeInterval) {
        // Out-of-range values are clamped rather than rejected: 30 becomes 60 and 10000 becomes
        // 7200.
        if (timeInterval < MINIMUM_TIME_INTERVAL) {
            timeInterval = MINIMUM_TIME_INTERVAL;
        } else if (timeInterval > MAXIMUM_TIME_INTERVAL) {
            timeInterval = MAXIMUM_TIME_INTERVAL;
        }
        super.setTimeInterval(timeInterval);
    }

    /**
     * Determines if the specified <code>Object</code> represents a
     * non-violated value for this <code>Threshold</code>.
     *
     * <p>This method returns true if the specified <code>Object</code>
     * is acceptable (i.e., normalized) for this <code>RateOfChange</code>.
     *
     * <p>Note that this method will return false if the specified
     * object is anything but a <code>List</code> containing exactly
     * two elements, both of which are <code>Doubles</code>, or if
     * <code>null</code> is supplied.
     *
     * @param obj The object to examine.
     * @return true if and only if the specified <code>Object</code>
     *         is not violated for this <code>Threshold</code>.
     */
    @Override
    public boolean isNormalized(final Object obj) {
        if (obj instanceof List<?>) {
            final List<?> pair = (List<?>)obj;
            // A list of any other size, including an empty one, returns false from both
            // predicates.
            if (pair.size() != 2) {
                return false;
            }
            final Object first = pair.get(0);
            final Object second = pair.get(1);
            // Only boxed Doubles are accepted. An Integer element or a null element returns false
            // from both predicates.
            if ((first instanceof Double) && (second instanceof Double)) {
                final double firstValue = (Double)first;
                final double secondValue = (Double)second;
                // A non-negative delta caps a rise, and the difference is second minus first. With
                // delta 5, moving from 20.0 to 25.0 is normal and moving to 26.0 is violated,
                // while any fall is normal. A delta of 0 makes every rise a violation.
                if (delta >= 0) {
                    return (secondValue - firstValue <= delta);
                } else {
                    // A negative delta caps a fall. With delta -5, moving from 20.0 to 15.0 is
                    // normal and moving to 14.0 is violated, while any rise is normal.
                    return (secondValue - firstValue >= delta);
                }
            }
        }
        return false;
    }

    /**
     * Determines if the specified <code>Object</code> represents a
     * violated value for this <code>Threshold</code>.
     *
     * <p>This method returns true if the specified <code>Object</code>
     * is an unacceptable (i.e., violated) change for this <code>RateOfChange</code>.
     *
     * <p>Note that this method will return false if the specified
     * object is anything but a <code>List</code> containing exactly
     * two elements, both of which are <code>Doubles</code>, or if
     * <code>null</code> is supplied.
     *
     * @param obj The object to examine.
     * @return true if and only if the specified <code>Object</code>
     *         is violated for this <code>Threshold</code>.
     */
    @Override
    public boolean isViolated(final Object obj) {
        if (obj instanceof List<?>) {
            final List<?> pair = (List<?>)obj;
            if (pair.size() != 2) {
                return false;
            }
            final Object first = pair.get(0);
            final Object second = pair.get(1);
            if ((first instanceof Double) && (second instanceof Double)) {
                final double firstValue = (Double)first;
                final double secondValue = (Double)second;
                // These strict comparisons mirror isNormalized, so a change exactly equal to delta
                // is normal. A NaN difference makes both predicates false.
                if (delta >= 0) {
                    return (secondValue - firstValue > delta);
                } else {
                    return (secondValue - firstValue < delta);
                }
            }
        }
        return false;
    }

    /**
     * Returns the default value (in seconds) for this threshold's
     * time interval.
     *
     * @return the default value (in seconds) for this threshold's
     *         time interval.
     */
    @Override
    public int getDefaultTimeInterval() {
        return DEFAULT_TIME_INTERVAL;
    }

    /**
     * Returns true if this <code>RateOfChange</code> is equal to the
     * specified object, false otherwise. Two <code>RateOfChange</code>
     * objects are equal if all of their member fields are equal.
     * 
     * @param obj the object to compare this <code>RateOfChange</code> to.
     * @return <code>true</code> if this <code>RateOfChange</code> is equal
     *         to the specified object.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof RateOfChange)) {
            return false;
        }
        final RateOfChange other = (RateOfChange)obj;
        if (getDelta() != other.getDelta()) {
            return false;
        }
        return true;
    }

    /**
     * Returns this <code>RateOfChange</code>'s hash code.
     * 
     * @return this <code>RateOfChange</code>'s hash code.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        long temp;
        // This uses the same 64-bit fold as Double.hashCode.
        temp = Double.doubleToLongBits(getDelta());
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Returns a string representation of this <code>RateOfChange</code>
     * 
     * @return a string representation of this <code>RateOfChange</code>
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append("\t\t\tRateOfChange\n\t\t\tgetDelta()=");
        builder.append(getDelta());
        builder.append(",\n\t\t\thashCode()=");
        builder.append(hashCode());
        builder.append("\n");
        return builder.toString();
    }

    /**
     * @see SensorThreshold#checkForChange(Threshold)
     */
    @Override
    public List<ThresholdChange> checkForChange(final Threshold basis) {
        final List<ThresholdChange> changeList = super.checkForChange(basis);
        // Throws ClassCastException unless basis is a RateOfChange.
        final RateOfChange otherRate = (RateOfChange)basis;
        if (getDelta() != otherRate.getDelta()) {
            ThresholdChange change = new ThresholdChange("Delta",
                                                         String.valueOf(getDelta()),
                                                         String.valueOf(otherRate.getDelta()),
                                                         true);
            changeList.add(change);
        }
        return changeList;
    }
    
}
