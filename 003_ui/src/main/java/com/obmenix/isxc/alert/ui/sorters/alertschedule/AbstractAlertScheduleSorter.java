/*
 * Gives alert schedule sorters a shared entry point: the viewer compare checks that both elements
 * are AlertProfileSchedule entries and passes them to the typed compare that each subclass
 * supplies.
 */
package com.obmenix.isxc.alert.ui.sorters.alertschedule;

import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.netbotz.parser.variable.AlertProfileSchedule;

import org.eclipse.jface.viewers.Viewer;

/**
 * Base sorter for alert profile schedule entries.
 */
public abstract class AbstractAlertScheduleSorter extends AbstractInvertableViewerSorter {

  public AbstractAlertScheduleSorter() {
    super();
  }


  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    int value = 0;
    // For any other element type the result stays 0, so those rows are treated as equal.
    if (e1 instanceof AlertProfileSchedule && e2 instanceof AlertProfileSchedule) {
      value = compare((AlertProfileSchedule) e1, (AlertProfileSchedule) e2);
    }
    return value;
  }


  /**
   * The result is negative, zero or positive as the first entry sorts before, with or after the
   * second.
   */
  public abstract int compare(AlertProfileSchedule alertProfile1, AlertProfileSchedule alertProfile2);

}
