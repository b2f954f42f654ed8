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

/**
 * Shows a threshold's "min" setting in the sensor's units. It follows the same steps as the
 * max-value provider: a guarded parameter lookup, a DoubleType cast, then a units lookup by sensor
 * GUID. The cell is blank at any missing step.
 */
public class MinValueLabelProvider extends ColumnLabelProvider {
    private final IAlertThresholdsService thresholdsService = (IAlertThresholdsService) PlatformUI.getWorkbench()
            .getService(IAlertThresholdsService.class);

    @Override
    public String getText(final Object element) {

        String text = "";

        if (element instanceof Pair) {

            final Pair<NbSensor, NbPolicyBlock> pair = (Pair<NbSensor, NbPolicyBlock>) element;
            final NbPolicyBlock policyBlock = pair.second;

            DoubleType minValue = null;

            final NbPolicyBlock.Parameter param = policyBlock.getParameter("min");

            if (param != null) {
                minValue = (DoubleType) param.getSetting();
            }

            // The thresholds service is asked for units only after a min value is found.
            if (minValue != null) {
                final NbSensor sensor = pair.first;
                final Map<String, NbUnits> unitsMap = this.thresholdsService.getSensorUnits(sensor.getGuid());

                if (unitsMap != null) {
                    // The false argument matches the max-value provider, so both bound columns are
                    // formatted the same way.
                    text = sensor.getDisplayValue(unitsMap, minValue, false);
                }

            }
        }

        return text;
    }
}
