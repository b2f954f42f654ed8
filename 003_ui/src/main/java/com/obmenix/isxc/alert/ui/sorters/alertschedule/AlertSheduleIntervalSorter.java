/*
 * Orders alert profile schedules by period value, smallest first, as an
 * AbstractAlertScheduleSorter.
 */
package com.obmenix.isxc.alert.ui.sorters.alertschedule;

import com.netbotz.parser.variable.AlertProfileSchedule;

public class AlertSheduleIntervalSorter extends AbstractAlertScheduleSorter{

	@Override
	public int compare(AlertProfileSchedule alertProfile1,
			AlertProfileSchedule alertProfile2) {
		// Equal periods return 0, while periods 30 and 10 yield 20, so the first sorts later.
		return alertProfile1.getPeriod() - alertProfile2.getPeriod();
	}
	
}
