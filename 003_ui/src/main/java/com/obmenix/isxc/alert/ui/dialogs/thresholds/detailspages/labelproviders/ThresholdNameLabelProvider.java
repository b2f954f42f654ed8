/*
 * Labels a viewer column with the label of the policy block in each Pair's second slot, falling
 * back to an empty string.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders;

import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.util.Pair;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ThresholdNameLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(final Object element) {
		String text = "";
		if(element instanceof Pair<?,?>) {
			final NbPolicyBlock block = (NbPolicyBlock) (((Pair<?,?>)element).second);
			// A Pair whose second slot is null shows as blank instead of failing.
			if(block != null) {
				text = block.getLabel();
			}
		}
		return text;
	}

}
