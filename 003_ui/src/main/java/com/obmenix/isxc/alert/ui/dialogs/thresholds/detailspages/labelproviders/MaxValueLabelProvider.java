/*
 * Shows a threshold's "max" setting, formatted in the sensor's units. The cell is blank when the
 * element is not a pair, the parameter or setting is absent, or no units are known for the sensor.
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

public class MaxValueLabelProvider extends ColumnLabelProvider {
    private final IAlertThresholdsService thresholdsService = (IAlertThresholdsService) PlatformUI.getWorkbench()
            .getService(IAlertThresholdsService.class);

    @Override
    public String getText(final Object element) {

        String text = "";

        if (element instanceof Pair) {
            final Pair<NbSensor, NbPolicyBlock> pair = (Pair<NbSensor, NbPolicyBlock>) element;
            final NbPolicyBlock policyBlock = pair.second;

            DoubleType maxValue = null;

            final NbPolicyBlock.Parameter param = policyBlock.getParameter("max");

            // Unlike the increase and decrease providers, this checks that the parameter exists
            // before reading its setting.
            if (param != null) {
                maxValue = (DoubleType) param.getSetting();
            }

            // The units lookup runs only when a max value exists, which skips a service call for
            // blocks without one.
            if (maxValue != null) {
                final NbSensor sensor = pair.first;
                final Map<String, NbUnits> unitsMap = this.thresholdsService.getSensorUnits(sensor.getGuid());

                if (unitsMap != null) {
                    text = sensor.getDisplayValue(unitsMap, maxValue, false);
                }
            }
        }

        return text;
    }
}
