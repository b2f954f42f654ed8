/*
 * Shows the "timewin" parameter of the policy block in each Pair's second slot as text. The text
 * stays empty when the element is not a Pair or the block has no such parameter.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders;

import com.netbotz.parser.datatype.DoubleType;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.util.Pair;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class TimePeriodLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		String text = "";
		if(element instanceof Pair<?,?>) {

			// Requires second to be a non-null NbPolicyBlock.
			NbPolicyBlock block = (NbPolicyBlock) ((Pair<?,?>)element).second;

			NbPolicyBlock.Parameter param = block.getParameter("timewin");
			DoubleType timeValue = null;
			if(param != null){
				// The setting is cast to DoubleType, so this parameter's setting must be of that
				// type.
				timeValue = (DoubleType) param.getSetting();
			}

			// Null here means the parameter was missing, so the text stays empty.
			if(timeValue != null) {
				text = timeValue.getStringValue();
			}
		}
		return text;
	}

}
