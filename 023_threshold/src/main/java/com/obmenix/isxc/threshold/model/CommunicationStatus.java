package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.HibernateSpecific;
import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;

/**
 * Extension of the StateMismatch class which models the alarms used to represent communication status. This class adds on some
 * functional tweaks to handle null values (which indicate a comm failure).
 */
public class CommunicationStatus extends StateMismatch {
	/**
	 * Constructs a CommunicationStatus defintion.
	 * @param deviceIdentifier
	 *						device for which this alarm is configured
	 * @param label
	 *						textual label that can be used by a user to describe this alarm
	 * @param sensorIdentifier
	 *						identifier for the sensor whose values will be bound by this alarm
	 * @param onlineState
	 *						state in which the sensor should be maintained within
	 */
	public CommunicationStatus(final String deviceIdentifier, final String label, final String sensorIdentifier, final int onlineState) {
		// onlineState is stored as the superclass normal state. getOnlineState and setOnlineState
		// are aliases for that same value.
		super(deviceIdentifier, label, sensorIdentifier, onlineState);
	}

	/**
	 * Default constructor for hibernate Deprecated indicated that this will not be called for constructing new instances
	 */
	@SuppressWarnings("deprecation")
	@HibernateSpecific
	@Deprecated
	public CommunicationStatus() {
		// This constructor is reserved for persistence and sets no state of its own.
		super();
	}

	/**
	 * Returns the normal state, which this comminication status is verifying. Convinience method based on a callthrough to
	 * {@link StateMismatch#getNormalState()}
	 * @return state being verified
	 */
	public int getOnlineState() {
		// This reads the same value as getNormalState; there is no separate field.
		return getNormalState();
	}

	/**
	 * Sets the normal state, which this comminication status is verifying. Convinience method based on a callthrough to
	 * {@link StateMismatch#setNormalState(int)}
	 * @param onlineState
	 *						the new expected online state
	 */
	public void setOnlineState(final int onlineState) {
		this.setNormalState(onlineState);
	}

	/**
	 * Implementation not subject to change. This method indicates that the alarm is not user deletable, that is, it can be disabled
	 * but cannot be actually deleted
	 * @return false (constant implementation)
	 */
	@Override
	public boolean isUserDeletable() {
		// This alarm can only be disabled; unlike ExposedDeviceAlarm, it is never user deletable.
		return false;
	}

	/**
	 * Checks if a state represents a "violation" or alarm condition
	 * @param state
	 *						the state to be checked.
	 * @return true if the state represents an alarm, false otherwise.
	 * @see Threshold#isViolated(Object)
	 */
	@Override
	public boolean isViolated(final Object state) {
		/*
		 * missing data is itself a communication problem, so a null state counts as a violation
		 */
		if (state == null) {
			// A null state is treated as violated before the superclass sees it, so the superclass
			// check never receives null.
			return true;
		}
		return super.isViolated(state);
	}

	/**
	 * Checks if a state represents a "normalized" or non alarm condition
	 * @param state
	 *						the state to be checked.
	 * @return true if the state represents normalized operation, false otherwise.
	 * @see Threshold#isNormalized(Object)
	 */
	@Override
	public boolean isNormalized(final Object state) {
		/*
		 * missing data is itself a communication problem, so a null state never counts as normalized
		 */
		if (state == null) {
			// This mirrors isViolated: a null state is violated and never normalized, so the two
			// checks cannot both be true for null.
			return false;
		}
		return super.isNormalized(state);
	}

	/**
	 * Standard method for String representation. An override of {@link Object#toString()}
	 * @return string representation of this alarm
	 */
	@SuppressWarnings("boxing")
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(super.toString());
		// The tab depth nests this output under the superclass text produced by super.toString().
		builder.append("\t\t\tCommunicationStatus\n");
		builder.append("\t\t\t\tgetOnlineState()=");
		builder.append(getOnlineState());
		builder.append(",\n\t\t\t\thashCode()=");
		builder.append(hashCode());
		builder.append("\n");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The hash equals the superclass hash because equals compares no additional fields.
		final int result = super.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Equality is the superclass equality plus the requirement that obj is also a
		// CommunicationStatus.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof CommunicationStatus)) {
			return false;
		}
		return true;
	}

	/**
	 * Compares the current threshold values to another set of values for this threshold. At this stage is segregated out so that
	 * derived classes can report "most derived" information prior to the super class.
	 * @param thresh
	 *        threshold to compare these values to
	 * @return a list of changes made
	 */
	@Override
	public List<ThresholdChange> checkForChange(Threshold thresh) {
		// This class adds no compared fields, so the changes reported are exactly those of the
		// superclass.
		List<ThresholdChange> list = super.checkForChange(thresh);

		return list;
	}
}
