package com.obmenix.isxc.alert.ui.sorters.alertschedule;

import com.netbotz.parser.variable.AlertProfileSchedule;

/**
 * Compares the repeats field of two alert schedule entries.
 */

public class AlertScheduleRepeatsSorter extends AbstractAlertScheduleSorter {

  @Override
  public int compare(AlertProfileSchedule alertProfile1, AlertProfileSchedule alertProfile2) {
    // Orders by repeat count, smaller first; counts 2 and 5 give -3.
    return alertProfile1.getRepeats() - alertProfile2.getRepeats();
  }
}
