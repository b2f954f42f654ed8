package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * Normal only when an integer reading equals the single normal state, and violated for every other
 * integer reading. This is the inverse of StateMatch.
 */
public class StateMismatch extends SensorThreshold {
    private int normalState;

    /**
     * Initializes a <code>StateMismatch</code> object with the specified arguments
     * and a default schedule.
     * 
     * @param deviceIdentifier the identifier of the device to which this
     *                         <code>StateMismatch</code> is associated.
     * @param label a user-specified label for this <code>StateMismatch</code>.
     * @param sensorIdentifier the identifier of the sensor to which this
     *                         <code>StateMismatch</code> is associated.
     * @param normalState this <code>StateMismatch</code>'s normal state.
     */
    public StateMismatch(String deviceIdentifier,
                         String label,
                         String sensorIdentifier,
                         int normalState) {
        super(deviceIdentifier, label, sensorIdentifier);
        this.normalState = normalState;
    }

    /**
     * Initializes an empty <code>StateMismatch</code> object.
     * 
     * @deprecated Use of this constructor in user code is discouraged.
     *             The fields of an object created this way are left
     *             uninitialized.
     */
    @Deprecated
    public StateMismatch() {}

    /**
     * Return this <code>StateMismatch</code>'s normal state.
     * 
     * @return this <code>StateMismatch</code>'s normal state.
     */
    public int getNormalState() {
        return normalState;
    }

    /**
     * Sets this <code>StateMismatch</code>'s normal state.
     * 
     * @param normalState the normal state to set.
     */
    public void setNormalState(int normalState) {
        this.normalState = normalState;
    }

    /**
     * Determines if the specified <code>Object</code> represents a
     * normalized value for this <code>Threshold</code>.
     *
     * <p>This method returns true if the specified <code>Object</code>
     * is of type <code>Integer</code> or <code>Long</code> and its
     * numerical value equals this <code>StateMismatch</code>'s normal
     * state.
     *
     * <p>Note that this method will return false if the specified <code>
     * Object</code> is anything but an instance of either <code>Integer
     * </code> or <code>Long</code> or if <code>null</code> is supplied.
     *
     * @param obj The object to examine.
     * @return true if and only if the specified <code>Object</code>
     *         is normalized for this <code>Threshold</code>.
     */
    @Override
    public boolean isNormalized(final Object obj) {
        // Only Integer and Long are accepted. Short, Byte, Double and null return false from both
        // predicates.
        if (obj instanceof Integer) {
            final int measuredValue = (Integer)obj;
            return (measuredValue == normalState);
        } else if (obj instanceof Long) {
            final long measuredValue = (Long)obj;
            // normalState is widened to long, so a Long reading is compared in full. For example,
            // 4294967296L does not match a normal state of 0.
            return (measuredValue == normalState);
        }
        return false;
    }

    /**
     * Determines if the specified <code>Object</code> represents a
     * violated value for this <code>Threshold</code>.
     *
     * <p>This method returns true if the specified <code>Object</code>
     * is of type <code>Integer</code> or <code>Long</code> and its
     * numerical value does not equal this <code>StateMismatch</code>'s
     * normal state.
     *
     * <p>Note that this method will return false if the specified <code>
     * Object</code> is anything but an instance of <code>Integer</code>
     * or <code>Long</code> or if <code>null</code> is supplied.
     *
     * @param obj The object to examine.
     * @return true if and only if the specified <code>Object</code>
     *         is violated for this <code>Threshold</code>.
     */
    @Override
    public boolean isViolated(final Object obj) {
        if (obj instanceof Integer) {
            final int measuredValue = (Integer)obj;
            // This mirrors isNormalized exactly, so for any Integer or Long reading exactly one of
            // the two predicates is true.
            return (measuredValue != normalState);
        } else if (obj instanceof Long) {
            final long measuredValue = (Long)obj;
            return (measuredValue != normalState);
        }
        return false;
    }

    /**
     * Returns this <code>StateMismatch</code>'s hash code.
     * 
     * @return this <code>StateMismatch</code>'s hash code.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The int field is added directly, and overflow wraps. For example, a superclass hash of
        // 100 and a state of 5 give 31 * 100 + 5 = 3105.
        result = prime * result + getNormalState();
        return result;
    }

    /**
     * Returns true if this <code>StateMismatch</code> is equal to the specified
     * object, false otherwise. Two <code>StateMismatch</code> objects are equal
     * if all of their member fields are equal.
     * 
     * @param obj the object to compare this <code>StateMismatch</code> to.
     * @return <code>true</code> if this <code>StateMismatch</code> is equal to
     *         the specified object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // The instanceof check guards the cast that follows.
        if (!(obj instanceof StateMismatch))
            return false;
        StateMismatch other = (StateMismatch)obj;
        if (getNormalState() != other.getNormalState())
            return false;
        return true;
    }

    /**
     * Returns a string representation of this <code>StateMismatch</code>.
     * 
     * @return a string representation of this <code>StateMismatch</code>.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append("\t\tStateMismatch\n\t\t\tgetNormalState()=");
        builder.append(getNormalState());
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
        // Throws ClassCastException unless basis is a StateMismatch.
        final StateMismatch otherMismatch = (StateMismatch)basis;
        if (getNormalState() != otherMismatch.getNormalState()) {
            // This object's state is passed first and the basis's state second.
            ThresholdChange change = new ThresholdChange("Normal State",
                                                         String.valueOf(getNormalState()),
                                                         String.valueOf(otherMismatch.getNormalState()),
                                                         true);
            changeList.add(change);
        }
        return changeList;
    }
    
}
