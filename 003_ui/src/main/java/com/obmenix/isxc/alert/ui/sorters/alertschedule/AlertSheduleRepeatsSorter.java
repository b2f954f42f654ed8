/*
 * Orders alert profile schedules by repeat count, fewest first, as an AbstractAlertScheduleSorter.
 */
package com.obmenix.isxc.alert.ui.sorters.alertschedule;

import com.netbotz.parser.variable.AlertProfileSchedule;

public class AlertSheduleRepeatsSorter extends AbstractAlertScheduleSorter{

	@Override
	public int compare(AlertProfileSchedule alertProfile1,
			AlertProfileSchedule alertProfile2) {
		// The difference gives the order's sign: repeats 3 and 1 yield 2, so the first sorts
		// after.
		return alertProfile1.getRepeats() - alertProfile2.getRepeats();
	}
	
}
