/*
 * Orders alert schedule entries by label through the inherited collator, ignoring case and placing
 * entries without a label first.
 */
package com.obmenix.isxc.alert.ui.sorters.alertschedule;

import com.netbotz.parser.variable.AlertProfileSchedule;

/**
 * Compares the label field of two alert schedule entries.
 */

public class AlertScheduleLabelSorter extends AbstractAlertScheduleSorter {

  @Override
  public int compare(AlertProfileSchedule alertProfile1, AlertProfileSchedule alertProfile2) {
    // A null label sorts before any present label, and two null labels compare as equal.
    if (alertProfile1.getLabel() == null && alertProfile2.getLabel() == null) {
      return 0;
    } else if (alertProfile1.getLabel() != null && alertProfile2.getLabel() == null) {
      return 1;
    } else if (alertProfile1.getLabel() == null && alertProfile2.getLabel() != null) {
      return -1;
    }

    // Lowercasing both labels first means labels that differ only in case compare as equal.
    return collator.compare(alertProfile1.getLabel().toLowerCase(), alertProfile2.getLabel()
        .toLowerCase());
  }
}
