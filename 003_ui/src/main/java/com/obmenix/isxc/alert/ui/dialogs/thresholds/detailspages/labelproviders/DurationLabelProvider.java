/*
 * Shows the raw string form of a threshold's "duration" parameter. The cell stays blank when the
 * element is not a pair or when the parameter or its setting is absent.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders;

import com.netbotz.parser.datatype.Int32Type;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class DurationLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(final Object element) {

        String text = "";

        if (element instanceof Pair) {
            final Pair<NbSensor, NbPolicyBlock> pair = (Pair<NbSensor, NbPolicyBlock>) element;
            final NbPolicyBlock policyBlock = pair.second;

            Int32Type timeValue = null;

            final NbPolicyBlock.Parameter param = policyBlock.getParameter("duration");

            if (param != null) {
                // The setting is cast to Int32Type, so the "duration" parameter must hold a 32-bit
                // integer setting.
                timeValue = (Int32Type) param.getSetting();
            }

            if (timeValue != null) {
                text = timeValue.getStringValue();
            }
        }

        return text;
    }
}
