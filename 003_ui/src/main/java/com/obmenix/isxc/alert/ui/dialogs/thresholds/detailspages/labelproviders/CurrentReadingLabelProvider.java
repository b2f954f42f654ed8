/*
 * Shows a sensor's current reading, formatted with the units the thresholds service returns for
 * that sensor's GUID. It shows the not-available message when the element is not a pair, the units
 * map is null, or the formatted text is null or empty.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders;

import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.NbUnits;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

public class CurrentReadingLabelProvider extends ColumnLabelProvider {
    /**
     * Looked up once from the workbench when the provider is built, so the workbench must be
     * running at that point.
     */
    private final IAlertThresholdsService thresholdsService = (IAlertThresholdsService) PlatformUI.getWorkbench()
            .getService(IAlertThresholdsService.class);

    @Override
    public String getText(final Object element) {
        String text = Messages.notAvailable;

        if (element instanceof Pair) {
            final Pair<NbSensor, NbPolicyBlock> pair = (Pair<NbSensor, NbPolicyBlock>) element;
            final NbSensor sensor = pair.first;

            final Map<String, NbUnits> unitsMap = this.thresholdsService.getSensorUnits(sensor.getGuid());

            if (unitsMap != null) {

                text = sensor.getDisplayValue(unitsMap);

                // An empty display value is treated like a missing one, so the cell shows the
                // not-available message instead of going blank.
                if (text == null || text.isEmpty()) {
                    text = Messages.notAvailable;
                }
            }
        }
        return text;
    }
}
