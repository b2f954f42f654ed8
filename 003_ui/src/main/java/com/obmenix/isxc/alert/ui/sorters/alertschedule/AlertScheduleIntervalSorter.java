/*
 * Orders alert schedule entries by period, as the difference of their two periods.
 */
package com.obmenix.isxc.alert.ui.sorters.alertschedule;

import com.netbotz.parser.variable.AlertProfileSchedule;

/**
 * Compares the interval field of two alert schedule entries.
 */

public class AlertScheduleIntervalSorter extends AbstractAlertScheduleSorter {

  public AlertScheduleIntervalSorter() {
    super();
  }

  @Override
  public int compare(AlertProfileSchedule alertProfile1, AlertProfileSchedule alertProfile2) {
    // For periods 30 and 10 the result is 20, so the entry with period 30 sorts after the other.
    return alertProfile1.getPeriod() - alertProfile2.getPeriod();
  }
}
