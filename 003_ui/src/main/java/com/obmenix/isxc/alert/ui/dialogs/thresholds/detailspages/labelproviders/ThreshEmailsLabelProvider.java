/*
 * Fills a viewer column with the string value of the "notify" parameter from the policy block in
 * each Pair's second slot. Elements that are not Pairs, and blocks without that parameter, show an
 * empty string.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders;

import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.util.Pair;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ThreshEmailsLabelProvider extends ColumnLabelProvider {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		String text = "";
		if(element instanceof Pair<?,?>) {

			// Requires second to be a non-null NbPolicyBlock, because getParameter is called on it
			// directly.
			NbPolicyBlock block = (NbPolicyBlock) ((Pair<?,?>)element).second;

			NbPolicyBlock.Parameter param = block.getParameter("notify");
			if(param != null){
				text = param.getSetting().getStringValue();
			}
		}
		return text;
	}

}
