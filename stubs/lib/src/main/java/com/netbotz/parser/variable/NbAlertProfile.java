/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable;

import java.util.ArrayList;

/**
 * An alert profile of an appliance: the sequences of actions run while an alert lasts.
 */
public class NbAlertProfile extends Variable {

	private static final long						serialVersionUID	= 1L;

	private final ArrayList<AlertProfileSchedule>	schedules			= new ArrayList<AlertProfileSchedule>();

	public NbAlertProfile() {
		super(null, null);
	}

	public void add(AlertProfileSchedule schedule) {
		schedules.add(schedule);
	}

	public AlertProfileSchedule getSchedule(int index) {
		return schedules.get(index);
	}

	public int getScheduleSize() {
		return schedules.size();
	}

	private long	disableUntil;
	private boolean	isDefault;

	/**
	 * A copy of the profile, with the same id and a list of its own of the same sequences.
	 */
	public NbAlertProfile(NbAlertProfile profile) {
		super(profile.getId(), profile.getLabel());
		setDisplayLabel(profile.getDisplayLabel());
		schedules.addAll(profile.schedules);
		disableUntil = profile.disableUntil;
		isDefault = profile.isDefault;
	}

	/**
	 * @return until when the profile is disabled, in seconds since the epoch; 0 when it is not
	 */
	public long getDisableUntil() {
		return disableUntil;
	}

	public void setDisableUntil(long disableUntil) {
		this.disableUntil = disableUntil;
	}

	/**
	 * @return whether this is the appliance's default profile, which cannot be removed
	 */
	public boolean isDefault() {
		return isDefault;
	}
}
