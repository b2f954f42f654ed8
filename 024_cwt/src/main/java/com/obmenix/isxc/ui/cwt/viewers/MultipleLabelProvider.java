/*
 * Holds label providers in the order they were added and lets callers pick one by index. getText
 * and getImage use only the first provider, and fall back to the LabelProvider defaults when none
 * has been added.
 */
package com.obmenix.isxc.ui.cwt.viewers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class MultipleLabelProvider extends LabelProvider {
	List<ILabelProvider> labelProviders = new ArrayList<ILabelProvider>();

	public void addLabelProvider(ILabelProvider lp) {
		labelProviders.add(lp);
	}

	public String getText(Object element) {
		if (labelProviders.isEmpty())
			return super.getText(element);
		return labelProviders.iterator().next().getText(element);
	}

	public Image getImage(Object element) {
		if (labelProviders.isEmpty())
			return super.getImage(element);
		return labelProviders.iterator().next().getImage(element);
	}

	public boolean hasProvider(int index) {
		return index < labelProviders.size();
	}

	/**
	 * Returns null for any index not below the number of added providers.
	 */
	public ILabelProvider getProvider(int index) {
		if (hasProvider(index))
			return labelProviders.get(index);
		return null;
	}
}
