package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * A single lower bound on a Double reading. A reading equal to the bound counts as normal, so the
 * two predicates split the number line at minimumValue and put the bound itself on the normal
 * side.
 */
public final class Minimum extends SensorThreshold {
    private double minimumValue;

    /**
     * Initializes a <code>Minimum</code> object with the specified arguments
     * and a default schedule.
     * 
     * @param deviceIdentifier the identifier of the device to which
     *                         this <code>Minimum</code> is associated.
     * @param label the user-specified label for the threshold.
     * @param sensorIdentifier the identifier of the sensor to which the
     *                         threshold is associated.
     * @param minimumValue this <code>Minimum</code>'s minimum value.
     */
    public Minimum(String deviceIdentifier,
                   String label,
                   String sensorIdentifier,
                   double minimumValue) {
        super(deviceIdentifier, label, sensorIdentifier);
        this.minimumValue = minimumValue;
    }

    /**
     * Initializes an empty <code>Minimum</code> object.
     * 
     * @deprecated Use of this constructor in user code is discouraged.
     *             The fields of an object created this way are left
     *             uninitialized.
     */
    @Deprecated
    public Minimum() {}

    /**
     * Return this <code>Minimum</code>'s minimum value.
     * 
     * @return this <code>Minimum</code>'s minimum value.
     */
    public double getMinimumValue() {
        return minimumValue;
    }

    /**
     * Sets this <code>Minimum</code>'s minimum value.
     * 
     * @param minimumValue the <code>Minimum</code> value to set.
     */
    public void setMinimumValue(double minimumValue) {
        this.minimumValue = minimumValue;
    }

    /**
     * Determines if the specified <code>Object</code> represents a
     * normalized value for this <code>Threshold</code>.
     *
     * <p>This method returns true if the specified <code>Object</code>
     * is of type <code>Double</code> and its numerical value is greater
     * than or equal to this <code>Minimum</code>'s minimum value.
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
        // Only a boxed Double is accepted. An Integer, a Float or null returns false from both
        // this method and isViolated.
        if (obj instanceof Double) {
            final double measuredValue = (Double)obj;
            // NaN fails every comparison, so a NaN reading or a NaN minimum is neither normalized
            // nor violated. Callers cannot assume that exactly one of the two predicates holds.
            return (measuredValue >= getMinimumValue());
        }
        return false;
    }

    /**
     * Determines if the specified <code>Object</code> represents a
     * violated value for this <code>Threshold</code>.
     *
     * <p>This method returns true if the specified <code>Object</code>
     * is of type <code>Double</code> and its numerical value is less
     * than this <code>Minimum</code>'s minimum value.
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
            return (measuredValue < getMinimumValue());
        }
        return false;
    }

    /**
     * Returns this <code>Minimum</code>'s hash code.
     * 
     * @return this <code>Minimum</code>'s hash code.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // The superclass hash calls methods on the schedule and the sensor identifier without a
        // null check. An object from the no-arg constructor throws NullPointerException here until
        // both are set.
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(getMinimumValue());
        // This folds the 64-bit pattern into 32 bits the same way Double.hashCode does. For 1.0
        // the bits are 0x3FF0000000000000, and the high word 0x3FF00000 XOR the low word 0 gives
        // 1072693248.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Returns true if this <code>Minimum</code> is equal to the specified
     * object, false otherwise. Two <code>Minimum</code> objects are equal
     * if all of their member fields are equal.
     * 
     * @param obj the object to compare this <code>Minimum</code> to.
     * @return <code>true</code> if this <code>Minimum</code> is equal to
     *         the specified object.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof Minimum)) {
            return false;
        }
        final Minimum other = (Minimum)obj;
        // Comparing bit patterns keeps equals consistent with hashCode. NaN equals NaN, while 0.0
        // and -0.0 are unequal.
        if (Double.doubleToLongBits(getMinimumValue())
            !=
            Double.doubleToLongBits(other.getMinimumValue())) {
            return false;
        }
        return true;
    }

    /**
     * Returns a string representation of this <code>Minimum</code>.
     * 
     * @return a string representation of this <code>Minimum</code>.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append("\t\tMinimum\n\t\t\tgetMinimumValue()=");
        builder.append(getMinimumValue());
        builder.append(",\n\t\t\thashCode()=");
        // toString includes hashCode, so it needs the schedule and the sensor identifier to be set
        // as well.
        builder.append(hashCode());
        builder.append("\n");
        return builder.toString();
    }

    /**
     * @see SensorThreshold#checkForChange(Threshold)
     */
    @Override
    public List<ThresholdChange> checkForChange(final Threshold basis) {
        // The base-class differences are listed first, and this class appends its own entry to the
        // same list.
        final List<ThresholdChange> changeList = super.checkForChange(basis);
        // Throws ClassCastException unless basis is a Minimum, so only thresholds of the same type
        // can be compared.
        final Minimum otherMinimum = (Minimum)basis;
        if (getMinimumValue() != otherMinimum.getMinimumValue()) {
            // This object's value is passed first and the basis's value second.
            ThresholdChange change = new ThresholdChange("Minimum",
                                                         String.valueOf(getMinimumValue()),
                                                         String.valueOf(otherMinimum.getMinimumValue()),
                                                         true);
            changeList.add(change);
        }
        return changeList;
    }
    
}
