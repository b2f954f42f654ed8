/*
 * Orders alert profile schedules by start value, smallest first, as an
 * AbstractAlertScheduleSorter.
 */
package com.obmenix.isxc.alert.ui.sorters.alertschedule;

import com.netbotz.parser.variable.AlertProfileSchedule;

public class AlertSheduleDelaySorter extends AbstractAlertScheduleSorter{

	@Override
	public int compare(AlertProfileSchedule alertProfile1,
			AlertProfileSchedule alertProfile2) {
		// The difference gives the order's sign: starts 5 and 10 yield -5, so the first sorts
		// earlier.
		return alertProfile1.getStart() - alertProfile2.getStart();
	}
	
}
