package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * <p>
 * A {@link com.obmenix.isxc.threshold.model.TemporalStateMismatch} is a type of
 * {@link com.obmenix.isxc.threshold.model.TemporalThreshold} that monitors a
 * {@link com.obmenix.isxc.model.Sensor} reading that is a {@link Integer} value.
 * This type of threshold is violated when the reading is <em>not equal to a
 * specific value</em>.
 * <p>
 * Please see {@link com.obmenix.isxc.threshold.model.TemporalThreshold} and
 * {@link com.obmenix.isxc.threshold.model.Threshold}.
 * 
 * 
 */
public class TemporalStateMismatch extends TemporalThreshold {

  /** The default time interval. */
  protected static final int DEFAULT_TIME_INTERVAL = 30;

  /**
   * The desired state value. Required.
   */
  private int normalState;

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
   * @param normalState
   *          The desired state value.
   */
  public TemporalStateMismatch(String deviceIdentifier, String label, String sensorIdentifier, int timeInterval, int normalState) {
    super(deviceIdentifier, label, sensorIdentifier, timeInterval);
    this.normalState = normalState;
  }

  /**
   * Instantiate a new empty instance of the threshold object.
   * 
   * @deprecated TemporalStateMismatch objects should not be created using the no -arg constructor.
   */
  @Deprecated
  public TemporalStateMismatch() {
  }

  /**
   * Get the state value to be achieved.
   * 
   * @return The state value.
   */
  public int getNormalState() {
    return normalState;
  }

  /**
   * Set the state value to be achieved.
   * 
   * @param normalState
   *          The state value.
   */
  public void setNormalState(int normalState) {
    this.normalState = normalState;
  }

  @Override
  public boolean isNormalized(Object o) {
    // Integer and Long readings are accepted; any other type or null returns false from both
    // tests.
    if (o instanceof Integer) {
      int n = (Integer) o;
      return n == normalState;
    } else if (o instanceof Long) {
      long n = (Long) o;
      // normalState is widened to long, so only an exactly equal Long is normal; 4294967297L is
      // violated against state 1.
      return n == normalState;
    } else {
      return false;
    }
  }

  @Override
  public boolean isViolated(Object o) {
    if (o instanceof Integer) {
      int n = (Integer) o;
      // Every whole-number reading other than normalState is a violation, the inverse of
      // TemporalStateMatch.
      return n != normalState;
    } else if (o instanceof Long) {
      long n = (Long) o;
      return n != normalState;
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
    if (!(obj instanceof TemporalStateMismatch))
      return false;
    TemporalStateMismatch other = (TemporalStateMismatch) obj;
    if (this.getNormalState() != other.getNormalState())
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // The hash depends on the mutable normal state, so call setNormalState only while the
    // threshold is outside any hash-based collection.
    result = prime * result + this.getNormalState();
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(super.toString());
    builder.append("\t\t\tTemporalStateMismatch\n");
    builder.append("\t\t\tgetNormalState()=");
    builder.append(getNormalState());
    builder.append(",\n");
    builder.append("\t\t\thashCode()=");
    builder.append(hashCode());
    builder.append("\n");
    return builder.toString();
  }

  @Override
  public List<ThresholdChange> checkForChange(Threshold other) {

    List<ThresholdChange> changeList = super.checkForChange(other);
    // other must be a TemporalStateMismatch, or a ClassCastException is thrown.
    TemporalStateMismatch otherCast = (TemporalStateMismatch) other;

    if (this.getNormalState() != otherCast.getNormalState()) {
      changeList.add(new ThresholdChange("Normal State", String.valueOf(this.getNormalState()), String.valueOf(otherCast
          .getNormalState()), true));
    }

    return changeList;
  }

}
