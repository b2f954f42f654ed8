package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * Violated when an integer reading equals the single alerting state, and normal for every other
 * integer reading. For Integer and Long input the two predicates are therefore exact complements.
 */
public class StateMatch extends SensorThreshold {
    private int alertingState;

    /**
     * Initializes a <code>StateMatch</code> object with the specified arguments
     * and a default schedule.
     * 
     * @param deviceIdentifier the identifier of the device to which this
     *                         <code>StateMatch</code> is associated.
     * @param label a user-specified label for this <code>StateMatch</code>.
     * @param sensorIdentifier the identifier of the sensor to which this
     *                         <code>StateMatch</code> is associated.
     * @param alertingState this <code>StateMatch</code>'s alerting state.
     */
    public StateMatch(String deviceIdentifier,
                      String label,
                      String sensorIdentifier,
                      int alertingState) {
        super(deviceIdentifier, label, sensorIdentifier);
        this.alertingState = alertingState;
    }

    /**
     * Initializes an empty <code>StateMatch</code> object.
     * 
     * @deprecated Use of this constructor in user code is discouraged.
     *             The fields of an object created this way are left
     *             uninitialized.
     */
    @Deprecated
    public StateMatch() {}

    /**
     * Return this <code>StateMatch</code>'s alerting state.
     * 
     * @return this <code>StateMatch</code>'s alerting state.
     */
    public int getAlertingState() {
        return alertingState;
    }

    /**
     * Sets this <code>StateMatch</code>'s alerting state.
     * 
     * @param alertingState the alerting state to set.
     */
    public void setAlertingState(int alertingState) {
        this.alertingState = alertingState;
    }

    /**
     * Determines if the specified <code>Object</code> represents a
     * normalized value for this <code>Threshold</code>.
     *
     * <p>This method returns true if the specified <code>Object</code>
     * is of type <code>Integer</code> or <code>Long</code> and its
     * numerical value does not equal this <code>StateMatch</code>'s
     * alerting state.
     *
     * <p>Note that this method will return false if the specified <code>
     * Object</code> is anything but an instance of <code>Integer</code>
     * or <code>Long</code> or if <code>null</code> is supplied.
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
            return (measuredValue != alertingState);
        } else if (obj instanceof Long) {
            final long measuredValue = (Long)obj;
            // alertingState is widened to long, so a Long reading is compared in full. For
            // example, 4294967297L does not match an alerting state of 1.
            return (measuredValue != alertingState);
        }
        return false;
    }

    /**
     * Determines if the specified <code>Object</code> represents a
     * violated value for this <code>Threshold</code>.
     *
     * <p>This method returns true if the specified <code>Object</code>
     * is of type <code>Integer</code> or <code>Long</code> and its
     * numerical value equals this <code>StateMatch</code>'s alerting
     * state.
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
            return (measuredValue == alertingState);
        } else if (obj instanceof Long) {
            final long measuredValue = (Long)obj;
            return (measuredValue == alertingState);
        }
        return false;
    }

    /**
     * Returns this <code>StateMatch</code>'s hash code.
     * 
     * @return this <code>StateMatch</code>'s hash code.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The int field is added directly, and overflow wraps. For example, a superclass hash of
        // 100 and a state of 2 give 31 * 100 + 2 = 3102.
        result = prime * result + getAlertingState();
        return result;
    }

    /**
     * Returns true if this <code>StateMatch</code> is equal to the specified
     * object, false otherwise. Two <code>StateMatch</code> objects are equal
     * if all of their member fields are equal.
     * 
     * @param obj the object to compare this <code>StateMatch</code> to.
     * @return <code>true</code> if this <code>StateMatch</code> is equal to
     *         the specified object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // The instanceof check guards the cast that follows.
        if (!(obj instanceof StateMatch))
            return false;
        StateMatch other = (StateMatch)obj;
        if (getAlertingState() != other.getAlertingState())
            return false;
        return true;
    }

    /**
     * Returns a string representation of this <code>StateMatch</code>.
     * 
     * @return a string representation of this <code>StateMatch</code>.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append("\t\tStateMatch\n\t\t\tgetAlertingState()=");
        builder.append(getAlertingState());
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
        // Throws ClassCastException unless basis is a StateMatch.
        final StateMatch otherMatch = (StateMatch)basis;
        if (getAlertingState() != otherMatch.getAlertingState()) {
            // This object's state is passed first and the basis's state second.
            ThresholdChange change = new ThresholdChange("Alerting State",
                                                         String.valueOf(getAlertingState()),
                                                         String.valueOf(otherMatch.getAlertingState()),
                                                         true);
            changeList.add(change);
        }
        return changeList;
    }
    
}
