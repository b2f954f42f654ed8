package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * An upper bound on a Double reading, carrying a time interval through TemporalThreshold. The
 * predicates compare only the single value they are given and do not read the interval.
 */
public class TemporalMaximum extends TemporalThreshold {
    /**
     * The value is in seconds, as getDefaultTimeInterval states. This class does not override
     * setTimeInterval, so it adds no clamping of its own.
     */
    protected static final int DEFAULT_TIME_INTERVAL = 30;
    private double maximumValue;

    /**
     * Initializes a <code>TemporalMaximum</code> object with the specified arguments
     * and a default schedule.
     * 
     * @param deviceIdentifier the identifier of the device to which this
     *                         <code>TemporalMaximum</code> is associated.
     * @param label a user-specified label for this <code>TemporalMaximum</code>.
     * @param sensorIdentifier the identifier of the sensor to which this
     *                         <code>TemporalMaximum</code> is associated.
     * @param timeInterval this <code>TemporalMaximum</code>'s time interval.
     * @param maximumValue this <code>TemporalMaximum</code>'s maximum value.
     */
    public TemporalMaximum(String deviceIdentifier,
                           String label,
                           String sensorIdentifier,
                           int timeInterval,
                           double maximumValue) {
        super(deviceIdentifier, label, sensorIdentifier, timeInterval);
        this.maximumValue = maximumValue;
    }

    /**
     * Initializes an empty <code>TemporalMaximum</code> object.
     * 
     * @deprecated Use of this constructor in user code is discouraged.
     *             The fields of an object created this way are left
     *             uninitialized.
     */
    @Deprecated
    public TemporalMaximum() {}

    /**
     * Return this <code>TemporalMaximum</code>'s maximum value.
     * 
     * @return this <code>TemporalMaximum</code>'s maximum value.
     */
    public double getMaximumValue() {
        return maximumValue;
    }

    /**
     * Sets this <code>TemporalMaximum</code>'s maximum value.
     * 
     * @param maximumValue the temporal maximum value to set.
     */
    public void setMaximumValue(double maximumValue) {
        this.maximumValue = maximumValue;
    }

    /**
     * Determines if the specified <code>Object</code> represents a
     * normalized value for this <code>Threshold</code>.
     *
     * <p>This method returns true if the specified <code>Object</code>
     * is of type <code>Double</code> and its numerical value is less
     * than or equal to this <code>TemporalMaximum</code>'s maximum value.
     *
     * <p>Note that this method will return false if the specified <code>
     * Object</code> is anything but an instance of <code>Double</code>
     * or if <code>null</code> is supplied.
     *
     * @param obj The object to examine.
     * @return true if and only if the specified <code>Object</code>
     *         is normalized for this <code>Threshold</code>.
     */
    @Override
    public boolean isNormalized(final Object obj) {
        // Only a boxed Double is accepted. Any other type, or null, returns false from both
        // predicates.
        if (obj instanceof Double) {
            final double measuredValue = (Double)obj;
            // A reading equal to the bound is normal. NaN returns false from both predicates.
            return (measuredValue <= getMaximumValue());
        }
        return false;
    }

    /**
     * Determines if the specified <code>Object</code> represents a
     * violated value for this <code>Threshold</code>.
     *
     * <p>This method returns true if the specified <code>Object</code>
     * is of type <code>Double</code> and its numerical value is greater
     * than this <code>TemporalMaximum</code>'s maximum value.
     *
     * <p>Note that this method will return false if the specified <code>
     * Object</code> is anything but an instance of <code>Double</code>
     * or if <code>null</code> is supplied.
     *
     * @param obj The object to examine.
     * @return true if and only if the specified <code>Object</code>
     *         is violated for this <code>Threshold</code>.
     */
    @Override
    public boolean isViolated(final Object obj) {
        if (obj instanceof Double) {
            final double measuredValue = (Double)obj;
            // With a maximum of 30.0, the reading 30.0 is normal and 30.5 is violated.
            return (measuredValue > getMaximumValue());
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
     * Returns true if this <code>TemporalMaximum</code> is equal to 
     * the specified object, false otherwise. 
     * Two <code>TemporalMaximum</code> objects are equal if all of 
     * their member fields are equal.
     * 
     * @param obj the object to compare this <code>TemporalMaximum</code> to.
     * @return <code>true</code> if this <code>TemporalMaximum</code> 
     * is equal to the specified object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof TemporalMaximum)) {
            return false;
        }
        TemporalMaximum other = (TemporalMaximum)obj;
        // Bit-pattern comparison matches hashCode: NaN equals NaN, while 0.0 and -0.0 differ.
        if (Double.doubleToLongBits(getMaximumValue())
            !=
            Double.doubleToLongBits(other.getMaximumValue())) {
            return false;
        }
        return true;
    }

    /**
     * Returns the hash value for this <code>TemporalMaximum</code>
     * 
     * @return a hash value for this <code>TemporalMaximum</code>
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(getMaximumValue());
        // This uses the same 64-bit fold as Double.hashCode. For 1.0 it contributes 1072693248.
        result = prime * result + (int)(temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Returns a string representation of this <code>TemporalMaximum</code>.
     * 
     * @return a string representation of this <code>TemporalMaximum</code>.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append("\t\t\tTemporalMaximum\n\t\t\tgetMaximumValue()=");
        builder.append(getMaximumValue());
        builder.append(",\n\t\t\thashCode()=");
        // hashCode needs the schedule and the sensor identifier to be set, so toString throws
        // NullPointerException on an object from the no-arg constructor.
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
        // Throws ClassCastException unless basis is a TemporalMaximum.
        final TemporalMaximum otherMaximum = (TemporalMaximum)basis;
        if (getMaximumValue() != otherMaximum.getMaximumValue()) {
            // This object's value is passed first and the basis's value second.
            ThresholdChange change = new ThresholdChange("Maximum",
                                                         String.valueOf(getMaximumValue()),
                                                         String.valueOf(otherMaximum.getMaximumValue()),
                                                         true);
            changeList.add(change);
        }
        return changeList;
    }

}
