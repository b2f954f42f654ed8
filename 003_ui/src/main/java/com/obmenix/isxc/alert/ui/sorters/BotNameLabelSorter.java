package com.obmenix.isxc.alert.ui.sorters;

import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.util.Pair;

import org.eclipse.jface.viewers.Viewer;

/**
 * Compares bots, or pairs whose first element is a bot, by host name.
 */
public class BotNameLabelSorter extends AbstractInvertableViewerSorter {

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    // Pairs carry the bot as their first item; a pair compared with a bare bot falls through and
    // counts as equal.
    if (e1 instanceof Pair<?, ?> && e2 instanceof Pair<?, ?>) {
      Bot bot1 = (Bot) ((Pair<?, ?>) e1).first;
      Bot bot2 = (Bot) ((Pair<?, ?>) e2).first;

      return collator.compare(DeviceHelper.getHostname(bot1).toLowerCase(),
          DeviceHelper.getHostname(bot2).toLowerCase());

    } else if (e1 instanceof Bot && e2 instanceof Bot) {
      // Lowercased so host names order regardless of case.
      String hostname1 = DeviceHelper.getHostname((Bot) e1).toLowerCase();
      String hostname2 = DeviceHelper.getHostname((Bot) e2).toLowerCase();

      return collator.compare(hostname1, hostname2);
    }

    // when the types are unknown, default to no sorting
    return 0;
  }
}
