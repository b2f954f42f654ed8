package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.Category;
import com.obmenix.isxc.threshold.HibernateSpecific;
import com.obmenix.isxc.threshold.ThresholdChange;

import java.util.List;
import java.util.Objects;

/**
 * Concrete extension of the Threshold class. Adds on the functionality needed to fulfill the requirements for event based alarm. As
 * such the class has the necessary tools to identify an event (namespace, definition set, and event code) and adds on the ability to
 * provide a custom recommended action for the alarm.
 */
public class ExposedDeviceAlarm extends Threshold {
	/**
	 * Device namespace of this alarm definitiion.
	 */
	private String namespace;

	/**
	 * Identifier of the event message definition set for which this alarm represents (should be linked to the associated event
	 * message definition).
	 */
	private String definitionSetIdentifier;

	/**
	 * Event code that this alarm represents.
	 */
	private String code;

	/**
	 * Custom recomended action message appropriate to display to a user. This field is optional and null values are allowed.
	 */
	private String customRecommendedAction;

	/**
	 * Indicator of the category for this alarm.
	 */
	private Category category = Category.DEVICE;
	
	/**
	 * Integral value used to represent the maximum size for the namespace string.
	 */
	public static final int MAXIMUM_NAMESPACE_LENGTH = 128;

	/**
	 * Integral value used to represent the maximum size for the definition set identifier string.
	 */
	private static final int MAXIMUM_DEF_SET_ID_LENGTH = 128;

	/**
	 * Integral value used to represent the maximum size for the code string.
	 */
	public static final int MAXIMUM_CODE_LENGTH = 128;

	/**
	 * Integral value used to represent the maximum size for the custom recommended action string.
	 */
	public static final int MAXIMUM_CUSTOM_RECOMMENDED_ACTION_LENGTH = 512;

	/**
	 * Field name for the custom recommended action attribute.
	 */
	public static final String FIELD_CRA = "customRecommendedAction";

	/**
	 * field name for category enum.
	 */
	public static final String FIELD_CAT = "alarmCategory";

	/**
	 * Creates a threshold object that will track an event based alarm.
	 * @param deviceIdentifier
	 *        device for which this alarm is configured
	 * @param label
	 *        textual label that can be used by a user to describe this alarm
	 * @param namespace
	 *        namespace identifying the format of the event produced
	 * @param definitionSetIdentifier
	 *        identifier for the definition set to which this alarm corresponds
	 * @param code
	 *        code for the event that this alarm will raise upon violation
	 */
	public ExposedDeviceAlarm(final String deviceIdentifier, final String label, final String namespace,
			final String definitionSetIdentifier, final String code) {
		// The superclass constructor runs first. A rejected argument therefore throws after the
		// base state has already been set.
		super(deviceIdentifier, label);

		// This rejects null or empty values in any of the three, and the argument order does not
		// matter. It also runs before the length checks, which dereference each string.
		if (!validateArgs(namespace, code, definitionSetIdentifier)) {
			throw new IllegalArgumentException("invalid argument");
		} else if (definitionSetIdentifier.length() > MAXIMUM_DEF_SET_ID_LENGTH || namespace.length() > MAXIMUM_NAMESPACE_LENGTH
				|| code.length() > MAXIMUM_CODE_LENGTH) {
			throw new IllegalArgumentException("invalid argument");
		}

		// Category keeps its DEVICE default and the custom recommended action stays null.
		this.namespace = namespace;
		this.definitionSetIdentifier = definitionSetIdentifier;
		this.code = code;
	}

	/**
	 * Default constructor for hibernate Deprecated indicated that this will not be called for constructing new instances
	 */
	@SuppressWarnings("deprecation")
	@HibernateSpecific
	@Deprecated
	public ExposedDeviceAlarm() {
		// namespace, definitionSetIdentifier and code stay null until set. hashCode, equals,
		// ieMatch, isViolated and isNormalized dereference them.
		super();
	}

	/**
	 * Returns the namespace configured for this alarm
	 * @return the namespace to which the associated event must originate from
	 */
	public String getNamespace() {
		return this.namespace;
	}

	/**
	 * Sets the namespace which should be used to identify the event message definition
	 * @param namespace
	 *        the name of the namespace identifying the device type
	 */
	public void setNamespace(final String namespace) {
		// These are the same rules the constructor applies: non-null, non-empty, and at most 128
		// characters.
		if (namespace == null || namespace.isEmpty() || namespace.length() > MAXIMUM_NAMESPACE_LENGTH) {
			throw new IllegalArgumentException("invalid argument");
		}
		this.namespace = namespace;
	}

	/**
	 * Returns the identifier of the definition set that this exposed device alarm is to correspond to
	 * @return the identifier of the definition set associated with this alarm
	 */
	public String getDefinitionSetIdentifier() {
		return this.definitionSetIdentifier;
	}

	/**
	 * Sets the identfier of the definition set that should be associated with this alarm
	 * @param definitionSetIdentifier
	 *        the definition set identfier to associate with this alarm
	 */
	public void setDefinitionSetIdentifier(final String definitionSetIdentifier) {
		if (definitionSetIdentifier == null || definitionSetIdentifier.isEmpty() || definitionSetIdentifier.length() > MAXIMUM_DEF_SET_ID_LENGTH) {
			throw new IllegalArgumentException("invalid argument");
		}
		this.definitionSetIdentifier = definitionSetIdentifier;
	}

	/**
	 * Returns the code for this exposed device alarm. This should identify the event from the namespace + definitionSetIdentifier
	 * space for which this alarm is associated with
	 * @return the code identifying the event for which this threshold is associated with
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * Sets the code for the alarm
	 * @param code
	 *        code of the event for which this threshold is to be specified to
	 */
	public void setCode(final String code) {
		if (code == null || code.isEmpty() || code.length() > MAXIMUM_CODE_LENGTH) {
			throw new IllegalArgumentException("invalid argument");
		}
		this.code = code;
	}

	/**
	 * @return customer custom recommened action string
	 */
	public String getCustomRecommendedAction() {
		return this.customRecommendedAction;
	}

	/**
	 * Sets the customer provided recommended action
	 * @param customRecommendedAction
	 *        the custom recommended action (may be null)
	 */
	public void setCustomRecommendedAction(final String customRecommendedAction) {
		// Null and empty are both accepted; only values over 512 characters are rejected.
		if (customRecommendedAction != null && customRecommendedAction.length() > MAXIMUM_CUSTOM_RECOMMENDED_ACTION_LENGTH) {
			throw new IllegalArgumentException("invalid argument");
		}
		this.customRecommendedAction = customRecommendedAction;
	}

	/**
	 * Gets the category for this alarm.
	 * @return alarm category.
	 */
	public Category getCategory() {
		return this.category;
	}

	/**
	 * Sets the category for this alarm.
	 * @param category
	 *        category.
	 */
	public void setCategory(final Category category) {
		// Rejecting null keeps category non-null, which getCategoryValue, hashCode and equals rely
		// on.
		if (category == null) {
			throw new IllegalArgumentException("invalid argument");
		}
		this.category = category;
	}

	/**
	 * Sets the category from its integral value.
	 * @param category
	 *        integral value representing a category enum value.
	 */
	void setCategoryValue(final int category) {
		// An unknown integer becomes Category.UNKNOWN instead of throwing, so category stays
		// non-null here too.
		this.category = Category.fromValue(category);
	}

	/**
	 * Gets the integral value of the category.
	 * @return integral value representing this threshold category.
	 */
	int getCategoryValue() {
		// equals and hashCode compare the category through this integer.
		return this.category.value();
	}

	/**
	 * This method indicates that the alarm is user deletable.
	 * @return true
	 */
	@Override
	public boolean isUserDeletable() {
		return true;
	}

	/**
	 * Checks if a state represents a "normalized" or non alarm condition
	 * @param state
	 *        the state to be checked.
	 * @return true if the state represents normalized operation, false otherwise.
	 * @see Threshold#isNormalized(Object)
	 */
	@Override
	public boolean isNormalized(final Object state) {
		// The state must be a four-element List of device id, namespace, code and a Boolean flag.
		// A flag of TRUE means normalized. Anything other than a List is never normalized.
		if (state instanceof List) {
			final List<?> list = (List<?>) state;
			if (list.size() != 4) {
				// we need 4 params
				return false;
			}

			// get the values from the list (should be in the order: deviceId, namspace, code, flag)

			// check the device id
			if (!this.getDeviceIdentifier().equals(list.get(0))) {
				return false;
			}

			// check the namespace
			if (!this.getNamespace().equals(list.get(1))) {
				return false;
			}

			// check the code
			if (!this.getCode().equals(list.get(2))) {
				return false;
			}

			// check the state flag
			if (Boolean.TRUE.equals(list.get(3))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if a state represents a "violation" or alarm condition
	 * @param state
	 *        the state to be checked.
	 * @return true if the state represents an alarm, false otherwise.
	 * @see Threshold#isViolated(Object)
	 */
	@Override
	public boolean isViolated(final Object state) {
		// This uses the same four-element layout as isNormalized, but only a flag of Boolean.FALSE
		// counts as a violation.
		if (state instanceof List) {
			final List<?> list = (List<?>) state;
			if (list.size() != 4) {
				// we need 4 params
				return false;
			}

			// get the values from the list (should be in the order: deviceId, namspace, code, flag)

			// check the device id
			if (!this.getDeviceIdentifier().equals(list.get(0))) {
				return false;
			}

			// check the namespace
			if (!this.getNamespace().equals(list.get(1))) {
				return false;
			}

			// check the code
			if (!this.getCode().equals(list.get(2))) {
				return false;
			}

			// check the state flag
			if (Boolean.FALSE.equals(list.get(3))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Standard hashcode override.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// This combines the same fields, in the same order, that equals compares.
		result = prime * result + getNamespace().hashCode();
		result = prime * result + getDefinitionSetIdentifier().hashCode();
		result = prime * result + getCode().hashCode();
		// The multiply applies even when the action is null, so a null action contributes 0 to the
		// hash.
		result = prime * result;
		if (getCustomRecommendedAction() != null) {
			result += getCustomRecommendedAction().hashCode();
		}
		// The category enters the hash through its integer value, matching equals.
		result = prime * result + getCategoryValue();
		return result;
	}

	/**
	 * Static ie hash implementation
	 * @param deviceIdentifier
	 *        deviceIdentifier
	 * @param code
	 *        event code
	 * @param namespace
	 *        event namespace
	 * @return hash for the given data
	 */
	public static int ieHash(final String deviceIdentifier, final String code, final String namespace) {
		// Only device id, code and namespace are hashed, which are the three fields ieMatch
		// compares. Inputs that match give the same ieHash. The seed contributes 17 * 31 * 31 =
		// 16337 before the device hash is added. A null argument throws NullPointerException.
		final int prime = 31;
		int result = 17;

		result = prime * prime * result + deviceIdentifier.hashCode();
		result = prime * result + code.hashCode();
		result = prime * result + namespace.hashCode();

		return result;
	}

	/**
	 * Ie matching method
	 * @param deviceIdentifier
	 *        identifier of the device to be matched
	 * @param code
	 *        code of the event to be matched
	 * @param namespace
	 *        namespace of the event to be matched
	 * @return true if the ie component matches this threshold, false otherwise
	 */
	public boolean ieMatch(final String deviceIdentifier, final String code, final String namespace) {
		// The definition set identifier is not compared. Alarms that differ only in definition set
		// match the same device event.
		if (!getDeviceIdentifier().equals(deviceIdentifier)) {
			return false;
		}
		if (!this.code.equals(code)) {
			return false;
		}
		if (!this.namespace.equals(namespace)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// The superclass fields are checked before any field of this class.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof ExposedDeviceAlarm)) {
			return false;
		}
		final ExposedDeviceAlarm other = (ExposedDeviceAlarm) obj;
		if (!getNamespace().equals(other.getNamespace())) {
			return false;
		}
		if (!getDefinitionSetIdentifier().equals(other.getDefinitionSetIdentifier())) {
			return false;
		}
		if (!getCode().equals(other.getCode())) {
			return false;
		}
		// The optional action is compared null-safely: two nulls are equal, and a null and a
		// non-null value are not.
		if (getCustomRecommendedAction() == null) {
			if (other.getCustomRecommendedAction() != null) {
				return false;
			}
		} else if (!getCustomRecommendedAction().equals(other.getCustomRecommendedAction())) {
			return false;
		}
		// The category is compared through its integer value.
		if (getCategoryValue() != other.getCategoryValue()) {
			return false;
		}
		return true;
	}

	/**
	 * Standard method for String representation. An override of {@link Object#toString()}
	 * @return string representation of this alarm
	 */
	@SuppressWarnings("boxing")
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(super.toString());
		builder.append("\tExposedDeviceAlarm\n");
		builder.append("\t\tgetCode()=");
		builder.append(getCode());
		builder.append(",\n\t\tgetDefinitionSetIdentifier()=");
		builder.append(getDefinitionSetIdentifier());
		builder.append(",\n\t\tgetNamespace()=");
		builder.append(getNamespace());
		builder.append(",\n\t\tgetCustomRecommendedAction()=");
		builder.append(getCustomRecommendedAction());
		builder.append(",\n\t\tgetCategoryValue()=");
		builder.append(getCategoryValue());
		builder.append("\n");
		return builder.toString();
	}

	/**
	 * Quick and dirty argument validation method.
	 * @param s
	 *        args for validation.
	 * @return false if the set of args are not valid.
	 */
	private boolean validateArgs(final String... s) {
		// s is null only when a caller passes an explicit null array.
		if (s == null) {
			return false;
		}

		for (final String s2 : s) {
			if (s2 == null || s2.isEmpty()) {
				return false;
			}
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
		// The superclass changes come first in the list, and this class's changes are appended
		// after them.
		List<ThresholdChange> list = super.checkForChange(thresh);

		// thresh must be an ExposedDeviceAlarm; otherwise this cast throws ClassCastException.
		ExposedDeviceAlarm alarm = (ExposedDeviceAlarm) thresh;

		if (!getNamespace().equals(alarm.getNamespace())) {
			// This instance's value is recorded as the new value and thresh's value as the
			// original.
			list.add(new ThresholdChange("Namespace", getNamespace(), alarm.getNamespace()));
		}
		if (!getDefinitionSetIdentifier().equals(alarm.getDefinitionSetIdentifier())) {
			list.add(new ThresholdChange("Definition Set ID", getDefinitionSetIdentifier(), alarm.getDefinitionSetIdentifier()));
		}
		if (!getCode().equals(alarm.getCode())) {
			list.add(new ThresholdChange("Code", getCode(), alarm.getCode()));
		}
		// Objects.equals is used because the custom recommended action may be null on either side.
		if (!Objects.equals(getCustomRecommendedAction(), alarm.getCustomRecommendedAction())) {
			list.add(new ThresholdChange("Custom Recommended Action", getCustomRecommendedAction(), alarm.getCustomRecommendedAction()));
		}
		if (getCategory() != alarm.getCategory()) {
			// String.valueOf records the constant name, such as "DEVICE".
			list.add(new ThresholdChange("Category", String.valueOf(getCategory()), String.valueOf(alarm.getCategory())));
		}
		return list;
	}
}
