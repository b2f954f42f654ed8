/*
 * Fills a table cell with the sensor enum label chosen by a threshold's "error" parameter. Cells
 * are blank for non-pair elements, for blocks without that parameter, and for indexes past the end
 * of the enum array.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders;

import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class AlertStateLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(final Object element) {

        String text = "";

        if (element instanceof Pair) {
            final Pair<NbSensor, NbPolicyBlock> pair = (Pair<NbSensor, NbPolicyBlock>) element;
            final NbPolicyBlock policyBlock = pair.second;

            if (policyBlock.getParameter("error") != null) {
                final String errorVal = policyBlock.getParameter("error").getSetting().getStringValue();
                final NbSensor sensor = pair.first;

                final String[] stringValues = sensor.getEnum();
                // The setting is parsed as an index into the enum array. For example, error "1"
                // with enum values {"Closed", "Open"} gives "Open", while "2" leaves the cell
                // blank.
                if (stringValues.length > Integer.parseInt(errorVal)) {
                    text = stringValues[Integer.parseInt(errorVal)];
                }
            }
        }
        return text;
    }
}
