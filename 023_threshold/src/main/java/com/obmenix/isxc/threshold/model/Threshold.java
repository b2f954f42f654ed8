package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.Severity;
import com.obmenix.isxc.threshold.ThresholdChange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * A {@link Threshold} is an abstract representation of a condition that may be
 * violated based on some criteria. Violation of this threshold disposes to
 * raising an {@link com.obmenix.isxc.alert.model.Alert}.
 * <p>
 * Requirements for usage of a Threshold:
 * <ol>
 * <li>The device identifier and label are required.
 * <li>Devices are selected in any concrete class, as required.
 * <li>Thresholds should be tested by calling isViolated/isNormalized.
 * </ol>
 * <p>
 * Threshold objects are divided into three general categories:
 * <ol>
 * <li>Instantaneous
 * <li>Temporal
 * <li>Event
 * </ol>
 * The organization of these is shown in the following table.
 * <br><br>
 * +------------------+------------------+------------------+------------------+
 * | Category         | Description      | Target Class     | Data Required    |
 * +------------------+------------------+------------------+------------------+
 * | Instantaneous    | Violated when an | Thresholds which | Device           |
 * |                  | incoming value   | compare an       | identifier.      |
 * |                  | fails some test. | incoming value   | Sensor           |
 * |                  |                  | against some     | identifier.      |
 * |                  |                  | limit.           | Value.           |
 * +------------------+------------------+------------------+------------------+
 * | Temporal         | Violated when an | Thresholds which | Device           |
 * |                  | incoming value   | compare an       | identifier.      |
 * |                  | fails some test. | incoming value   | Sensor           |
 * |                  |                  | against some     | identifier.      |
 * |                  |                  | limit.           | Time reference.  |
 * |                  |                  |                  | Value.           |
 * +------------------+------------------+------------------+------------------+
 * | Event            | Violated when    | Thresholds which | Device           |
 * |                  | some event       | do not depend    | identifier.      |
 * |                  | occurs.          | on a sensor.     | Time reference.  |
 * |                  |                  |                  | Some kind of     |
 * |                  |                  |                  | notification of  |
 * |                  |                  |                  | occurrence of an |
 * |                  |                  |                  | event.           |
 * +------------------+------------------+------------------+------------------+
 * <p>
 * Please see {@link com.obmenix.isxc.model.Sensor}, {@link com.obmenix.isxc.alert.model.Alert}, 
 * {@link com.obmenix.isxc.threshold.Severity}, and {@link com.obmenix.isxc.threshold.ThresholdChange}.
 *
 */
public abstract class Threshold implements Serializable {

	/** The ISXC-assigned identifier. */
	private long identifier = -1;

	/**
	 * The client-assigned identifier.
	 */
	private long clientKey; // optional

	/**
	 * The user-assigned label.
	 */
	private String label; // required

	/**
	 * The device identifier.
	 */
	private String deviceIdentifier; // required

	/**
	 * A user-defined description.
	 */
	private String customDescription; // optional

	/** Whether this threshold is enabled - defaults to true */
	private boolean enabled = true;

	/** 
	 * The severity of this threshold.
	 */
	private Severity severity = Severity.ERROR;

	/**
	 * {@link Threshold#label} can be up to 128 characters.
	 */
	public static final int MAXIMUM_LABEL_LENGTH = 128;

	/**
	 * {@link Threshold#deviceIdentifier} can be up to 128 characters.
	 */
	public static final int MAXIMUM_DEVICE_IDENTIFIER_LENGTH = 128;

	/**
	 * {@link Threshold#customDescription} can be up to 256 characters.
	 */
	public static final int MAXIMUM_CUSTOM_DESCRIPTION = 256;

	/**
	 * The variable name.
	 */
	public static final String FIELD_CDE = "customDescription";

	/**
	 * The variable name.
	 */
	public static final String FIELD_LBL = "label";

	/**
	 * Instantiate a new named threshold object.
	 * 
	 * @param deviceIdentifier The device identifier.
	 * @param label            The identifier.
	 */
	public Threshold(String deviceIdentifier, String label) {
		// The device identifier must be non-null, non-empty and at most 128 String.length() units.
		// The label must be non-null and at most 128 but may be empty. Either failure throws
		// IllegalArgumentException with the same message.
		if (deviceIdentifier != null && !deviceIdentifier.isEmpty() && deviceIdentifier.length() <= MAXIMUM_DEVICE_IDENTIFIER_LENGTH) {
			if (label != null && label.length() <= MAXIMUM_LABEL_LENGTH) {
				this.deviceIdentifier = deviceIdentifier;
				this.label = label;
			} else {
				throw new IllegalArgumentException("invalid argument");
			}
		} else {
			throw new IllegalArgumentException("invalid argument");
		}
	}

	/**
	 * An empty constructor.
	 * 
	 * @deprecated Threshold objects should not be created using the no-arg
	 *             constructor.
	 */
	@Deprecated
	Threshold() {
	}

	/**
	 * Get the identifier.
	 * 
	 * @return The identifier.
	 */
	public long getIdentifier() {
		// Holds -1 until an identifier is assigned. It takes no part in equals, hashCode or
		// checkForChange.
		return identifier;
	}

	/**
	 * Get a value assigned by the client.
	 * 
	 * @return A client-assigned value.
	 */
	public long getClientKey() {
		// Defaults to 0. It is left out of equals and hashCode, but checkForChange reports a
		// difference.
		return clientKey;
	}

	/**
	 * Set the client-assigned value.
	 * 
	 * @param clientKey The client-assigned value.
	 */
	public void setClientKey(long clientKey) {
		this.clientKey = clientKey;
	}

	/**
	 * Get the user-defined label.
	 * 
	 * @return The label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Set the user-defined label.
	 * 
	 * @param label The label.
	 */
	public void setLabel(String label) {
		// Same label rule as the constructor: null or more than 128 chars is rejected, and an
		// empty label is allowed.
		if (label != null && label.length() <= MAXIMUM_LABEL_LENGTH) {
			this.label = label;
		} else {
			throw new IllegalArgumentException("invalid argument");
		}
	}

	/**
	 * Get the device identifier.
	 * 
	 * @return The device identifier.
	 */
	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}

	/**
	 * Set the device identifier.
	 * 
	 * @param deviceIdentifier The device identifier.
	 */
	public void setDeviceIdentifier(String deviceIdentifier) {
		// Same rule as the constructor: the value must be non-null, non-empty and at most 128
		// chars.
		if (deviceIdentifier != null && !deviceIdentifier.isEmpty() && deviceIdentifier.length() <= MAXIMUM_DEVICE_IDENTIFIER_LENGTH) {
			this.deviceIdentifier = deviceIdentifier;
		} else {
			throw new IllegalArgumentException("invalid argument");
		}
	}

	/**
	 * Get the custom description.
	 * 
	 * @return The custom description.
	 */
	public String getCustomDescription() {
		return customDescription;
	}

	/**
	 * Set the custom description.
	 * 
	 * @param customDescription The user-defined description.
	 */
	public void setCustomDescription(String customDescription) {
		// Null clears the description; only a non-null value longer than 256 chars is rejected.
		if (customDescription != null && customDescription.length() > MAXIMUM_CUSTOM_DESCRIPTION) {
			throw new IllegalArgumentException("invalid argument");
		} else {
			this.customDescription = customDescription;
		}
	}
	
	/**
	 * Get the enablement status of this threshold. Enabled should be treated as <code>true</code> unless explicitly <code>false</code>
	 * @return True if this threshold is enabled, false if disabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Set the enablement status of this threshold.
	 * @param enabled True if this threshold is enabled, false if disabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Check whether this threshold is disabled.
	 * @return True if this threshold is disabled, false if enabled
	 */
	public boolean isDisabled() {
		return !enabled;
	}

	/**
	 * Gets the severity associated with this threshold.
	 *
	 * @return The severity.
	 */
	public Severity getSeverity() {
		return severity;
	}

	/**
	 * Sets the severity associated with this threshold. 
	 * 
	 * @param severity The severity.
	 */
	public void setSeverity(Severity severity) {
		// severity starts as ERROR and this setter never stores null. getSeverityValue, which
		// equals and hashCode call, dereferences it.
		if (severity == null) {
			throw new IllegalArgumentException("invalid argument");
		}
		this.severity = severity;
	}

	/**
	 * Sets the severity associated with this threshold.
	 * 
	 * @param severity The severity.
	 */
	void setSeverityValue(int severity) {
		this.severity = Severity.fromValue(severity);
	}

	/**
	 * Get the severity value .
	 * 
	 * @return The severity value.
	 */
	int getSeverityValue() {
		return severity.value();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts at 31 rather than 1, and null strings contribute 0. 1231 and 1237 are the values
		// Boolean.hashCode gives for true and false. Identifier and client key are left out to
		// match equals.
		int result = 31;
		result += this.getLabel() != null ? this.getLabel().hashCode() : 0;
		result = prime * result;
		result += this.getDeviceIdentifier() != null ? this.getDeviceIdentifier().hashCode() : 0;
		result = prime * result;
		result += this.getCustomDescription() != null ? this.getCustomDescription().hashCode() : 0;
		result = prime * result + (this.isEnabled() ? 1231 : 1237);
		result = prime * result + this.getSeverityValue();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof lets any subclass pass this check; each subclass adds its own type test. A
		// null string field equals only null.
		if (!(obj instanceof Threshold))
			return false;
		Threshold other = (Threshold) obj;
		if (getLabel() == null) {
			if (other.getLabel() != null)
				return false;
		} else if (!getLabel().equals(other.getLabel()))
			return false;
		if (getDeviceIdentifier() == null) {
			if (other.getDeviceIdentifier() != null)
				return false;
		} else if (!getDeviceIdentifier().equals(other.getDeviceIdentifier()))
			return false;
		if (getCustomDescription() == null) {
			if (other.getCustomDescription() != null)
				return false;
		} else if (!getCustomDescription().equals(other.getCustomDescription()))
			return false;
		if (isEnabled() != other.isEnabled())
			return false;
		// Severities are compared by their int value, the same value hashCode uses.
		if (getSeverityValue() != other.getSeverityValue())
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Threshold\n\tidentifier=");
		builder.append(identifier);
		builder.append(",\n\tgetDeviceIdentifier()=");
		builder.append(getDeviceIdentifier());
		builder.append(",\n\tgetCustomDescription()=");
		builder.append(getCustomDescription());
		builder.append(",\n\tgetClientKey()=");
		builder.append(getClientKey());
		builder.append(",\n\tgetLabel()=");
		builder.append(getLabel());
		builder.append(",\n\tgetSeverity()=");
		builder.append(getSeverity());
		builder.append(",\n\tgetSeverityValue()=");
		builder.append(getSeverityValue());
		builder.append(",\n\tisEnabled()=");
		builder.append(isEnabled());
		builder.append(",\n\tisUserDeletable()=");
		// isUserDeletable is abstract, so this line calls into the concrete subclass.
		builder.append(isUserDeletable());
		builder.append("\n");
		return builder.toString();
	}

	/**
	 * Check to see if the threshold is deletable by user directly.
	 * @return whether this implementation of threshold can be deleted by the user.
	 */
	public abstract boolean isUserDeletable();
	
	/**
	 * Determine if the data value is normalized according to this threshold's criteria.
	 * 
	 * @param o The data value.
	 * @return True if normalized, false otherwise.
	 */
	public abstract boolean isNormalized(Object o);

	/**
	 * Determine if the data value is violated according to this threshold's criteria.
	 * 
	 * @param o The data value.
	 * @return True if violated, false otherwise.
	 */
	public abstract boolean isViolated(Object o);

	/**
	 * Check if this and the passed in threshold have differences that must be recorded
	 * 
	 * @param other The second threshold
	 * @return List<ThresholdChange> with description of relevant differences
	 */
	public List<ThresholdChange> checkForChange (Threshold other) {
		
		// A new list is built on each call; subclasses append their own entries after these.
		List<ThresholdChange> changeList = new ArrayList<ThresholdChange>();
		
		// other must be non-null. The device identifier and label of this threshold are
		// dereferenced below, so both must be set; the no-arg constructor leaves them null.
		if (this.getClientKey() != other.getClientKey()) {
			changeList.add(new ThresholdChange("Client Key", String.valueOf(this.getClientKey()), 
								String.valueOf(other.getClientKey())));
		}
		if (!this.getDeviceIdentifier().equals(other.getDeviceIdentifier())) {
			changeList.add(new ThresholdChange("Device ID", this.getDeviceIdentifier(), other.getDeviceIdentifier()));
		}
		if (!this.getLabel().equals(other.getLabel())) {
			changeList.add(new ThresholdChange("Label", this.getLabel(), other.getLabel()));
		}
		
		/*
		 * Comparing the descriptions requires a little care based on the possibility that they may be null
		 */
		String thisCustomDescription = this.getCustomDescription() == null ? "" : this.getCustomDescription();
		// Null and empty descriptions compare equal, so switching between them records no change.
		// A recorded change carries the raw values, which may be null.
		String otherCustomDescription = other.getCustomDescription() == null ? "" : other.getCustomDescription();
		if (! thisCustomDescription.equals(otherCustomDescription)) {
			changeList.add(new ThresholdChange("Custom Description", this.getCustomDescription(), other.getCustomDescription()));
		}

		if (this.isEnabled() != other.isEnabled()) {
			changeList.add(new ThresholdChange("Enabled", String.valueOf(this.isEnabled()), String.valueOf(other.isEnabled())));
		}

		// this.getSeverity() must be non-null, which setSeverity ensures.
		if (! this.getSeverity().equals(other.getSeverity())) {
			changeList.add(new ThresholdChange("Severity", String.valueOf(this.getSeverity()), String.valueOf(other.getSeverity())));
		}


		return changeList;
	}

}
