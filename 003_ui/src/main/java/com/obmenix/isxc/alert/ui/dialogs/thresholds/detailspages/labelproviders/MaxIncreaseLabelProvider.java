/*
 * Shows a threshold's "incsize" value, the largest increase it allows, formatted in the sensor's
 * units. The setting is cast to DoubleType. The cell is blank when the setting or the units map
 * for the sensor's GUID is null.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders;

import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.netbotz.parser.datatype.DoubleType;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.NbUnits;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

public class MaxIncreaseLabelProvider extends ColumnLabelProvider {
    private final IAlertThresholdsService thresholdsService = (IAlertThresholdsService) PlatformUI.getWorkbench()
            .getService(IAlertThresholdsService.class);

    @Override
    public String getText(final Object element) {

        String text = "";

        if (element instanceof Pair) {
            final Pair<NbSensor, NbPolicyBlock> pair = (Pair<NbSensor, NbPolicyBlock>) element;
            final NbPolicyBlock policyBlock = pair.second;

            final NbPolicyBlock.Parameter param = policyBlock.getParameter("incsize");
            final DoubleType maxValue = (DoubleType) param.getSetting();

            final NbSensor sensor = pair.first;
            final Map<String, NbUnits> unitsMap = this.thresholdsService.getSensorUnits(sensor.getGuid());

            if (maxValue != null && unitsMap != null) {
                // The true argument matches the decrease provider. The min and max value columns
                // use false, so the increase and decrease sizes go through a different formatting
                // path.
                text = sensor.getDisplayValue(unitsMap, maxValue, true);
            }
        }

        return text;
    }
}
