package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * <p>
 * A {@link com.obmenix.isxc.threshold.model.TemporalStateMatch} is a type of
 * {@link com.obmenix.isxc.threshold.model.TemporalThreshold} that monitors a
 * {@link com.obmenix.isxc.model.Sensor} reading that is a {@link Integer} value.
 * This type of threshold is violated when the reading is
 * <em>equal to a specific value</em>.
 * <p>
 * Please see {@link com.obmenix.isxc.threshold.model.TemporalThreshold} and
 * {@link com.obmenix.isxc.threshold.model.Threshold}.
 * 
 * 
 */
public class TemporalStateMatch extends TemporalThreshold {

  /**
   * The default time interval.
   */
  protected static final int DEFAULT_TIME_INTERVAL = 30;

  /**
   * The desired state value. Required.
   */
  private int alertingState;

  /**
   * Instantiate a new instance of the threshold object.
   * 
   * @param deviceIdentifier
   *          The asset identifier.
   * @param label
   *          The threshold label.
   * @param sensorIdentifier
   *          The sensor identifier.
   * @param timeInterval
   *          The time interval.
   * @param alertingState
   *          The value to match.
   */
  public TemporalStateMatch(String deviceIdentifier, String label, String sensorIdentifier, int timeInterval, int alertingState) {
    super(deviceIdentifier, label, sensorIdentifier, timeInterval);
    this.alertingState = alertingState;
  }

  /**
   * Instantiate a new empty instance of the threshold object.
   * 
   * @deprecated TemporalStateMatch objects should not be created using the no -arg constructor.
   */
  @Deprecated
  public TemporalStateMatch() {
  }

  /**
   * Get the state value to be avoided.
   * 
   * @return The state value.
   */
  public int getAlertingState() {
    return alertingState;
  }

  /**
   * Set the state value to be avoided.
   * 
   * @param alertingState
   *          The state value.
   */
  public void setAlertingState(int alertingState) {
    this.alertingState = alertingState;
  }

  @Override
  public boolean isNormalized(Object o) {
    // Integer and Long readings are accepted; any other type, including Short or null, is neither
    // normalized nor violated.
    if (o instanceof Integer) {
      int value = (Integer) o;
      return value != alertingState;
    } else if (o instanceof Long) {
      long value = (Long) o;
      // alertingState is widened to long, so a Long reading must equal it exactly; 4294967297L
      // does not match state 1.
      return value != alertingState;
    } else {
      return false;
    }
  }

  @Override
  public boolean isViolated(Object o) {
    if (o instanceof Integer) {
      int value = (Integer) o;
      // Violated only on an exact match; every other whole-number reading counts as normal.
      return value == alertingState;
    } else if (o instanceof Long) {
      long value = (Long) o;
      return value == alertingState;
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
    if (!(obj instanceof TemporalStateMatch))
      return false;
    TemporalStateMatch other = (TemporalStateMatch) obj;
    if (this.getAlertingState() != other.getAlertingState())
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // The hash depends on the mutable alerting state, so do not call setAlertingState while the
    // threshold is held in a hash-based collection.
    result = prime * result + this.getAlertingState();
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(super.toString());
    builder.append("\t\t\tTemporalStateMatch\n");
    builder.append("\t\t\tgetAlertingState()=");
    builder.append(getAlertingState());
    builder.append(",\n");
    builder.append("\t\t\thashCode()=");
    builder.append(hashCode());
    builder.append("\n");
    return builder.toString();
  }

  @Override
  public List<ThresholdChange> checkForChange(Threshold other) {

    List<ThresholdChange> changeList = super.checkForChange(other);
    // other must be a TemporalStateMatch, or a ClassCastException is thrown.
    TemporalStateMatch otherCast = (TemporalStateMatch) other;

    if (this.getAlertingState() != otherCast.getAlertingState()) {
      changeList.add(new ThresholdChange("Alerting State", String.valueOf(this.getAlertingState()), String.valueOf(otherCast
          .getAlertingState()), true));
    }

    return changeList;
  }

}
