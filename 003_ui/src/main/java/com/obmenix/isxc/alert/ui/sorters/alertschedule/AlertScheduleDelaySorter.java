package com.obmenix.isxc.alert.ui.sorters.alertschedule;

import com.netbotz.parser.variable.AlertProfileSchedule;

/**
 * Compares the delay field of two alert schedule entries.
 */

public class AlertScheduleDelaySorter extends AbstractAlertScheduleSorter {

  @Override
  public int compare(AlertProfileSchedule alertProfile1, AlertProfileSchedule alertProfile2) {
    // Orders by start value; starts 30 and 10 give 20, so the 30 entry sorts after.
    return alertProfile1.getStart() - alertProfile2.getStart();
  }
}
