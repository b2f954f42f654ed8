package com.obmenix.isxc.threshold;

/**
 * Thin DTO representing threshold changes
 */
public class ThresholdChange {
	/** Orginal value prior to the change */
	private final String from;

	/** New value after the change */
	private final String to;

	/** Human readable string describing the object depicted in this change. */
	private final String label;

	/** flag indicating if this should be converted to a different representation in display. */
	private final boolean convertToDisplayValue;

	/**
	 * Constructs a new ThresholdChange
	 * @param label
	 *        textual label representing the threshold attribute that changed
	 * @param to
	 *        the threshold value after the change
	 * @param from
	 *        the threshold value prior to the change
	 */
	public ThresholdChange(String label, String to, String from) {
		// The argument order is label, then the new value, then the old value. The display
		// conversion flag defaults to false.
		this(label, to, from, false);
	}

	/**
	 * Constructs a new ThresholdChange
	 * @param label
	 *        textual label representing the threshold attribute that changed
	 * @param to
	 *        the threshold value after the change
	 * @param from
	 *        the threshold value prior to the change
	 * @param convertToDisplayValue flag indicating if this instance should be converted to a different string for display
	 */
	public ThresholdChange(String label, String to, String from, boolean convertToDisplayValue) {
		// No argument is checked; from, to and label may each be null. A null custom recommended
		// action is one example.
		this.from = from;
		this.to = to;
		this.label = label;
		this.convertToDisplayValue = convertToDisplayValue;
	}

	/**
	 * @return string representation of the orignal threshold value
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * @return string representation of the new threshold value, after the change is made
	 */
	public String getTo() {
		return to;
	}

	/**
	 * @return the human readable string describing the object depicted in this change.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return flag indicating if this change represents a change that should be converted to a different display representation. 
	 */
	public boolean convertToDisplayValue() {
		// Maximum sets this to true for its numeric value. ExposedDeviceAlarm leaves it false.
		return convertToDisplayValue;
	}

}
