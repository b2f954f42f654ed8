/*
 * Orders viewer rows that are pairs by the display label of the alert action held in each pair's
 * second element, using the inherited collator on lowercased labels.
 */
package com.obmenix.isxc.alert.ui.sorters;

import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.util.Pair;

import org.eclipse.jface.viewers.Viewer;

/**
 * Compares two pairs by the display label of their alert action.
 */
public class AlertActionLabelSorter extends AbstractInvertableViewerSorter {

  public int compare(Viewer viewer, Object e1, Object e2) {
    if (e1 instanceof Pair<?, ?> && e2 instanceof Pair<?, ?>) {
      // The second element of each pair is cast to NbAlertAction, so pairs holding any other type
      // there are not supported.
      NbAlertAction action1 = (NbAlertAction) ((Pair<?, ?>) e1).second;
      NbAlertAction action2 = (NbAlertAction) ((Pair<?, ?>) e2).second;

      // A missing label sorts before a present one, and two missing labels compare as equal.
      if (action1.getDisplayLabel() == null && action2.getDisplayLabel() == null) {
        return 0;
      } else if (action1.getDisplayLabel() != null && action2.getDisplayLabel() == null) {
        return 1;
      } else if (action1.getDisplayLabel() == null && action2.getDisplayLabel() != null) {
        return -1;
      }

      // Both labels are lowercased before the collator sees them, so labels that differ only in
      // case compare as equal.
      return collator.compare(action1.getDisplayLabel().toLowerCase(),
          action2.getDisplayLabel().toLowerCase());
    }

    // when the types are unknown, default to no sorting
    return 0;
  }
}
