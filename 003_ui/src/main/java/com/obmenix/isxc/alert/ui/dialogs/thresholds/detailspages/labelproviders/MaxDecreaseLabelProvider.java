/*
 * Shows a threshold's "decsize" value, the largest decrease it allows, formatted with the sensor's
 * units. The cell is blank unless the setting and the units map are both present. The parameter is
 * cast to DoubleType.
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

public class MaxDecreaseLabelProvider extends ColumnLabelProvider {
    private final IAlertThresholdsService thresholdsService = (IAlertThresholdsService) PlatformUI.getWorkbench()
            .getService(IAlertThresholdsService.class);

    @Override
    public String getText(final Object element) {

        String text = "";
        if (element instanceof Pair) {
            final Pair<NbSensor, NbPolicyBlock> pair = (Pair<NbSensor, NbPolicyBlock>) element;
            final NbPolicyBlock policyBlock = pair.second;

            final NbPolicyBlock.Parameter param = policyBlock.getParameter("decsize");
            final DoubleType maxValue = (DoubleType) param.getSetting();

            final NbSensor sensor = pair.first;
            final Map<String, NbUnits> unitsMap = this.thresholdsService.getSensorUnits(sensor.getGuid());

            if (maxValue != null && unitsMap != null) {
                // Passes true as the last argument, as the increase provider does, while the min
                // and max value providers pass false.
                text = sensor.getDisplayValue(unitsMap, maxValue, true);
            }

        }

        return text;
    }
}
