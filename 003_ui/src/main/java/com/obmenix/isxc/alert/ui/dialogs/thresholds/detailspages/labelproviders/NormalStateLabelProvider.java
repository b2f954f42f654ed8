/*
 * Maps a threshold's "error" parameter to a label from the sensor's enum values. It is the same
 * logic as AlertStateLabelProvider, but it returns early when the parameter is missing.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders;

import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class NormalStateLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(final Object element) {

        String text = "";

        if (element instanceof Pair) {
            final Pair<NbSensor, NbPolicyBlock> pair = (Pair<NbSensor, NbPolicyBlock>) element;
            final NbPolicyBlock policyBlock = pair.second;
            // Without an "error" parameter there is no index to look up, so the cell stays blank.
            if (policyBlock.getParameter("error") == null) {
                return text;
            }

            final String errorVal = policyBlock.getParameter("error").getSetting().getStringValue();
            final NbSensor sensor = pair.first;

            final String[] stringValues = sensor.getEnum();
            // The parsed setting picks an enum entry. For example, "0" with {"Normal", "Alarm"}
            // gives "Normal", and any value at or past the array length leaves the cell blank.
            if (stringValues.length > Integer.parseInt(errorVal)) {
                text = stringValues[Integer.parseInt(errorVal)];
            }

        }

        return text;
    }
}
