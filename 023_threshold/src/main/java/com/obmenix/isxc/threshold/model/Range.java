package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * A closed interval from minimumValue to maximumValue, with both ends counting as normal. The
 * bounds are never checked against each other. If minimumValue exceeds maximumValue, no reading is
 * normalized and every non-NaN Double is violated. For example, with min 10 and max 5, the reading
 * 7 is above max and so is violated.
 */
public class Range extends SensorThreshold {
    private double minimumValue;
    private double maximumValue;

    /**
     * Initializes a <code>Range</code> object with the specified arguments
     * and a default schedule.
     * 
     * @param deviceIdentifier the identifier of the device to which this
     *                         <code>Range</code> is associated.
     * @param label a user-specified label for this <code>Range</code>.
     * @param sensorIdentifier the identifier of the sensor to which this
     *                         <code>Range</code> is associated.
     * @param minimumValue this <code>Range</code>'s minimum value.
     * @param maximumValue this <code>Range</code>'s maximum value.
     */
    public Range(String deviceIdentifier,
                 String label,
                 String sensorIdentifier,
                 double minimumValue,
                 double maximumValue) {
        super(deviceIdentifier, label, sensorIdentifier);
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
    }

    /**
     * Initializes an empty <code>Range</code> object.
     * 
     * @deprecated Use of this constructor in user code is discouraged.
     *             The fields of an object created this way are left
     *             uninitialized.
     */
    @Deprecated
    public Range() {}

    /**
     * Return this <code>Range</code>'s minimum value.
     * 
     * @return this <code>Range</code>'s minimum value.
     */
    public double getMinimumValue() {
        return minimumValue;
    }

    /**
     * Sets this <code>Range</code>'s minimum value.
     * 
     * @param minimumValue the minimum value to set.
     */
    public void setMinimumValue(double minimumValue) {
        this.minimumValue = minimumValue;
    }

    /**
     * Return this <code>Range</code>'s maximum value.
     * 
     * @return this <code>Range</code>'s maximum value.
     */
    public double getMaximumValue() {
        return maximumValue;
    }

    /**
     * Sets this <code>Range</code>'s maximum value.
     * 
     * @param maximumValue the maximum value to set.
     */
    public void setMaximumValue(double maximumValue) {
        this.maximumValue = maximumValue;
    }

    /**
     * Determines if the specified <code>Object</code> represents a
     * normalized value for this <code>Threshold</code>.
     *
     * <p>This method returns true if the specified <code>Object</code>
     * is of type <code>Double</code> and its numerical value is greater
     * than or equal to this <code>Range</code>'s minimum value and less
     * than or equal to this <code>Range</code>'s maximum value.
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
        // Only a boxed Double is accepted. Any other type, or null, returns false from both this
        // method and isViolated.
        if (obj instanceof Double) {
            final double measuredValue = (Double)obj;
            // NaN in the reading or in either bound makes this false, and isViolated returns false
            // too, so such a reading is in neither state.
            return ((minimumValue <= measuredValue) && (measuredValue <= maximumValue));
        }
        return false;
    }

    /**
     * Determines if the specified <code>Object</code> represents a
     * violated value for this <code>Threshold</code>.
     *
     * <p>This method returns true if the specified <code>Object</code>
     * is of type <code>Double</code> and its numerical value is less
     * than this <code>Range</code>'s minimum value or greater than this
     * <code>Range</code>'s maximum value.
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
            // With bounds 10 and 20, the readings 10 and 20 are normal, while 9.9 and 20.1 are
            // violated.
            return ((measuredValue < minimumValue) || (measuredValue > maximumValue));
        }
        return false;
    }

    /**
     * Returns this <code>Range</code>'s hash code.
     * 
     * @return this <code>Range</code>'s hash code.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        long temp;
        // The minimum is mixed in before the maximum. Swapping the two steps changes every hash
        // value but does not change equality.
        temp = Double.doubleToLongBits(getMinimumValue());
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(getMaximumValue());
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Returns true if this <code>Range</code> is equal to the specified
     * object, false otherwise. Two <code>Range</code> objects are equal
     * if all of their member fields are equal.
     * 
     * @param obj the object to compare this <code>Range</code> to.
     * @return <code>true</code> if this <code>Range</code> is equal to
     *         the specified object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof Range)) {
            return false;
        }
        final Range other = (Range)obj;
        // Bit-pattern comparison matches hashCode: NaN equals NaN, while 0.0 and -0.0 differ.
        if (Double.doubleToLongBits(getMinimumValue())
            !=
            Double.doubleToLongBits(other.getMinimumValue())) {
            return false;
        }
        if (Double.doubleToLongBits(getMaximumValue())
            !=
            Double.doubleToLongBits(other.getMaximumValue())) {
            return false;
        }
        return true;
    }

    /**
     * Returns a string representation of this <code>Range</code>
     * 
     * @return a string representation of this <code>Range</code>
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append("\t\tRange\n\t\t\tgetMinimumValue()=");
        builder.append(getMinimumValue());
        builder.append(",\n\t\t\tgetMaximumValue()=");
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
        // Throws ClassCastException unless basis is a Range.
        final Range otherRange = (Range)basis;
        // The Maximum entry is added before the Minimum entry, and both follow the base-class
        // entries in the list.
        if (getMaximumValue() != otherRange.getMaximumValue()) {
            ThresholdChange change = new ThresholdChange("Maximum",
                                                         String.valueOf(getMaximumValue()),
                                                         String.valueOf(otherRange.getMaximumValue()),
                                                         true);
            changeList.add(change);
        }
        if (getMinimumValue() != otherRange.getMinimumValue()) {
            ThresholdChange change = new ThresholdChange("Minimum",
                                                         String.valueOf(getMinimumValue()),
                                                         String.valueOf(otherRange.getMinimumValue()),
                                                         true);
            changeList.add(change);
        }
        return changeList;
    }
    
}
