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
}
