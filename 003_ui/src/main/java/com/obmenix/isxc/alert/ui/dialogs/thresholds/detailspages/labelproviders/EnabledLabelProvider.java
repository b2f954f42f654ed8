/*
 * Shows yes or no depending on the policy block's enabled flag. Anything that is not a pair shows
 * no.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders;

import com.obmenix.isxc.alert.ui.Messages;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class EnabledLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(final Object element) {
        String text = Messages.no;

        if (element instanceof Pair) {

            @SuppressWarnings("unchecked")
            final Pair<NbSensor, NbPolicyBlock> pair = (Pair<NbSensor, NbPolicyBlock>) element;
            final NbPolicyBlock policyBlock = pair.second;

            if (policyBlock.isEnabled()) {
                text = Messages.yes;
            }
        }
        return text;
    }
}
