package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.Schedule;
import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * This class is the base class for all classes that represent thresholds for a sensor.
 */
public abstract class SensorThreshold extends Threshold {
    /**
     * Holds the settings shared by all sensor thresholds. equals, hashCode and checkForChange call
     * methods on sensorIdentifier and schedule without a null check. The public constructor sets
     * both, while the no-arg constructor leaves them null until they are set. userURL may be null.
     */
    private String sensorIdentifier;
    private Schedule schedule;
    private boolean manualReturnToNormal;
    private int returnToNormalDelay;
    private String userURL;

    /** Maximum sensor identifier length, in characters. */
    public static final int MAXIMUM_SENSOR_IDENTIFIER_LENGTH = 128;

    /** Maximum user URL length, in characters. */
    public static final int MAXIMUM_USER_URL_LENGTH = 2048;

    /**
     * Initializes a <code>SensorThreshold</code> object with the specified arguments
     * and a default schedule.
     * 
     * @param deviceIdentifier the identifier of the device to which this
     *                         <code>SensorThreshold</code> is associated.
     * @param label a user-specified label for this <code>SensorThreshold</code>.
     * @param sensorIdentifier the identifier of the sensor to which this
     *                         <code>SensorThreshold</code> is associated.
     */
    public SensorThreshold(String deviceIdentifier,
                           String label,
                           String sensorIdentifier) {
        super(deviceIdentifier, label);
        // Accepts 1 to 128 characters. A null, empty or longer identifier throws
        // IllegalArgumentException before any schedule is created.
        if ((sensorIdentifier != null)
            &&
            !sensorIdentifier.isEmpty()
            &&
            (sensorIdentifier.length() <= MAXIMUM_SENSOR_IDENTIFIER_LENGTH)) {
            this.sensorIdentifier = sensorIdentifier;
        } else {
            throw new IllegalArgumentException("invalid argument");
        }
        // Each instance built this way starts with its own new Schedule.
        schedule = new Schedule();
    }

    /**
     * Initializes an empty <code>SensorThreshold</code> object.
     * 
     * @deprecated Use of this constructor in user code is discouraged.
     *             The fields of an object created this way are left
     *             uninitialized.
     */
    @Deprecated
    public SensorThreshold() {}

    /**
     * Return this <code>SensorThreshold</code>'s sensor identifier.
     * 
     * @return this <code>SensorThreshold</code>'s sensor identifier.
     */
    public String getSensorIdentifier() {
        return sensorIdentifier;
    }

    /**
     * Sets this <code>SensorThreshold</code>'s sensor identifier.
     * 
     * The sensor identifier must be non-null and non-empty.
     * 
     * @param sensorIdentifier the sensor identifier to set.
     */
    public void setSensorIdentifier(String sensorIdentifier) {
        // Rejects null and empty input and leaves the current identifier unchanged when it does.
        if ((sensorIdentifier == null) || sensorIdentifier.isEmpty()) {
            throw new IllegalArgumentException("invalid argument");
        }
        this.sensorIdentifier = sensorIdentifier;
    }

    /**
     * Returns a reference to this <code>SensorThreshold</code>'s
     * schedule.
     * 
     * @return a reference to this <code>SensorThreshold</code>'s
     *         schedule.
     */
    public Schedule getSchedule() {
        return schedule;
    }

    /**
     * Sets this <code>SensorThreshold</code>'s schedule.
     * 
     * @param schedule the <code>Schedule</code> object to use
     *                 for this <code>SensorThreshold</code>.
     * 
     */
    public void setSchedule(Schedule schedule) {
        // Throws rather than storing null, because equals and hashCode call methods on the
        // schedule. The caller's object is stored as given and getSchedule returns that same
        // reference, so changes made through either one alter this threshold's equality and hash.
        if (schedule == null) {
            throw new IllegalArgumentException("invalid argument");
        }
        this.schedule = schedule;
    }

    /**
     * Return this <code>SensorThreshold</code>'s manual return-to-normal flag.
     * 
     * @return this <code>SensorThreshold</code>'s manual return-to-normal flag.
     */
    public boolean isManualReturnToNormal() {
        return manualReturnToNormal;
    }

    /**
     * Sets this <code>SensorThreshold</code>'s manual return-to-normal flag.
     * 
     * @param manualReturnToNormal the manual return-to-normal flag to set.
     */
    public void setManualReturnToNormal(boolean manualReturnToNormal) {
        this.manualReturnToNormal = manualReturnToNormal;
    }

    /**
     * Return this <code>SensorThreshold</code>'s return-to-normal delay.
     * 
     * @return this <code>SensorThreshold</code>'s return-to-normal delay.
     */
    public int getReturnToNormalDelay() {
        return returnToNormalDelay;
    }

    /**
     * Sets this <code>SensorThreshold</code>'s return-to-normal delay.
     * If <code>delay</code> is negative, the return-to-normal delay 
     * will be set to zero.
     * 
     * @param delay the return-to-normal delay to set.
     */
    public void setReturnToNormalDelay(int delay) {
        // Negative delays are clamped to 0 rather than rejected, so -5 becomes 0. No upper limit
        // is applied.
        if (delay < 0) {
            returnToNormalDelay = 0;
        } else {
            returnToNormalDelay = delay;
        }
    }

    /**
     * Return this <code>SensorThreshold</code>'s user-specified URL.
     * 
     * @return this <code>SensorThreshold</code>'s user-defined URL.
     */
    public String getUserURL() {
        return userURL;
    }

    /**
     * Sets this <code>SensorThreshold</code>'s user-specified URL.
     * 
     * @param userURL the user-specified URL to set.
     */
    public void setUserURL(String userURL) {
        this.userURL = userURL;
    }

    /**
     * Returns this <code>SensorThreshold</code>'s hash code.
     * 
     * @return this <code>SensorThreshold</code>'s hash code.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (isManualReturnToNormal() ? 1231 : 1237);
        result = prime * result + getReturnToNormalDelay();
        result = prime * result + getSchedule().hashCode();
        result = prime * result + getSensorIdentifier().hashCode();
        // The multiply happens whether or not a URL is present, so a null URL contributes 0 to the
        // hash.
        result = prime * result;
        if (getUserURL() != null) {
            result += getUserURL().hashCode();
        }
        return result;
    }

    /**
     * Returns true if this <code>SensorThreshold</code> is equal to the specified
     * object, false otherwise. Two <code>SensorThreshold</code> objects are equal
     * if all of their member fields are equal.
     * 
     * @param obj the object to compare this <code>SensorThreshold</code> to.
     * @return <code>true</code> if this <code>SensorThreshold</code> is equal to
     *         the specified object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof SensorThreshold))
            return false;
        SensorThreshold other = (SensorThreshold)obj;
        if (isManualReturnToNormal() != other.isManualReturnToNormal())
            return false;
        if (getReturnToNormalDelay() != other.getReturnToNormalDelay())
            return false;
        if (!getSchedule().equals(other.getSchedule()))
            return false;
        if (!getSensorIdentifier().equals(other.getSensorIdentifier()))
            return false;
        // Two null URLs are equal, but here a null URL and a non-null URL always differ.
        if (getUserURL() == null) {
            if (other.getUserURL() != null)
                return false;
        } else if (!getUserURL().equals(other.getUserURL())) {
            return false;
        }
        return true;
    }

    /**
     * Returns a string representation of this <code>SensorThreshold</code>.
     * 
     * @return a string representation of this <code>SensorThreshold</code>.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append("\tSensorThreshold\n\t\tgetReturnToNormalDelay()=");
        builder.append(getReturnToNormalDelay());
        builder.append(",\n\t\tgetSchedule()=");
        builder.append(getSchedule());
        builder.append(",\n\t\tgetSensorIdentifier()=");
        builder.append(getSensorIdentifier());
        builder.append(",\n\t\tgetUserURL()=");
        builder.append(getUserURL());
        builder.append(",\n\t\tisManualReturnToNormal()=");
        builder.append(isManualReturnToNormal());
        builder.append("\n");
        return builder.toString();
    }

    /**
     * Determines if this <code>SensorThreshold</code> may be deleted by
     * user (as opposed to via a cascading delete).
     * 
     * @return true, if this <code>SensorThreshold</code> may be deleted
     *         by user, false otherwise.
     */
    @Override
    public boolean isUserDeletable() {
        return true;
    }

    /**
     * @see Threshold#checkForChange(Threshold)
     */
    @Override
    public List<ThresholdChange> checkForChange(Threshold basis) {
        final List<ThresholdChange> changeList = super.checkForChange(basis);
        // Throws ClassCastException unless basis is a SensorThreshold.
        final SensorThreshold otherSensor = (SensorThreshold)basis;
        if (!getSensorIdentifier().equals(otherSensor.getSensorIdentifier())) {
            ThresholdChange change = new ThresholdChange("Sensor ID",
                                                         getSensorIdentifier(),
                                                         otherSensor.getSensorIdentifier());
            changeList.add(change);
        }
        if (!getSchedule().equals(otherSensor.getSchedule())) {
            // A schedule change is flagged without detail: both the old and the new value are
            // given as empty strings.
            ThresholdChange change = new ThresholdChange("Schedule",
                                                         "",
                                                         "");
            changeList.add(change);
        }
        if (isManualReturnToNormal() != otherSensor.isManualReturnToNormal()) {
            ThresholdChange change = new ThresholdChange("Manual Return To Normal",
                                                         String.valueOf(isManualReturnToNormal()),
                                                         String.valueOf(otherSensor.isManualReturnToNormal()));
            changeList.add(change);
        }
        if (getReturnToNormalDelay() != otherSensor.getReturnToNormalDelay()) {
            ThresholdChange change = new ThresholdChange("Return To Normal Delay",
                                                         String.valueOf(getReturnToNormalDelay()),
                                                         String.valueOf(otherSensor.getReturnToNormalDelay()));
            changeList.add(change);
        }
        // A missing URL compares equal to an empty one
        final String ourURL = (getUserURL() == null) ? "" : getUserURL();
        final String theirURL = (otherSensor.getUserURL() == null) ? "" : otherSensor.getUserURL();
        if (!ourURL.equals(theirURL)) {
            // The raw values are reported, so either side may be null even though the comparison
            // above treats null as empty.
            ThresholdChange change = new ThresholdChange("User URL",
                                                         getUserURL(),
                                                         otherSensor.getUserURL());
            changeList.add(change);
        }
        return changeList;
    }
    
}
