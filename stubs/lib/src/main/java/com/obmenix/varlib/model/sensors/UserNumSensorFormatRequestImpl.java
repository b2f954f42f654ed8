/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

/**
 * A format request for a number sensor's value.
 */
public class UserNumSensorFormatRequestImpl implements UserSensorFormatRequest {

	private final String	unitsId;
	private final int		minimumFractionDigits;
	private final int		maximumFractionDigits;
	private final boolean	showUnits;
	private final boolean	groupingUsed;

	/**
	 * @param unitsId the units to show the value in, null for the sensor's display units
	 * @param showUnits whether the text of the value ends with the units' short label
	 * @param groupingUsed whether the text of the value groups thousands
	 */
	public UserNumSensorFormatRequestImpl(String unitsId, int minimumFractionDigits, int maximumFractionDigits,
			boolean showUnits, boolean groupingUsed) {
		this.unitsId = unitsId;
		this.minimumFractionDigits = minimumFractionDigits;
		this.maximumFractionDigits = maximumFractionDigits;
		this.showUnits = showUnits;
		this.groupingUsed = groupingUsed;
	}

	@Override
	public String getUnitsId() {
		return unitsId;
	}

	@Override
	public int getMinimumFractionDigits() {
		return minimumFractionDigits;
	}

	@Override
	public int getMaximumFractionDigits() {
		return maximumFractionDigits;
	}

	@Override
	public boolean isShowUnits() {
		return showUnits;
	}

	@Override
	public boolean isGroupingUsed() {
		return groupingUsed;
	}
}
