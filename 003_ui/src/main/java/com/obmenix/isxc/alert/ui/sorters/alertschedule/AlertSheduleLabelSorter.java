package com.obmenix.isxc.alert.ui.sorters.alertschedule;

import com.netbotz.parser.variable.AlertProfileSchedule;

/**
 * This sorter handles sorting schedules by label, case-insensitively;
 * schedules without a label sort first.
 * @see AlertProfileSchedule
 */
public class AlertSheduleLabelSorter extends AbstractAlertScheduleSorter{

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.alert.ui.sorters.alertschedule.AbstractAlertScheduleSorter#compare(com.netbotz.parser.variable.AlertProfileSchedule, com.netbotz.parser.variable.AlertProfileSchedule)
	 */
	@Override
	public int compare(AlertProfileSchedule alertProfile1,
			AlertProfileSchedule alertProfile2) {
		
		// Null labels sort before any label, and two nulls are equal. Lowercasing before the
		// collator makes labels differing only in case, like "Rack" and "rack", compare equal.
		if(alertProfile1.getLabel() == null && alertProfile2.getLabel() == null)
			return 0;
		else if (alertProfile1.getLabel() != null && alertProfile2.getLabel() == null)
			return 1;
		else if (alertProfile1.getLabel() == null && alertProfile2.getLabel() != null)
			return -1;
		else
			return collator.compare(alertProfile1.getLabel().toLowerCase(), alertProfile2.getLabel().toLowerCase());
	}
	
}
