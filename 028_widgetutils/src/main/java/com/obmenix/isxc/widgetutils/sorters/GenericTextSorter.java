/*
 * Orders viewer elements by comparing, with the inherited collator, the text the given label
 * provider returns for each.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Sorts by the text the column's label provider shows.
 */
public class GenericTextSorter extends AbstractInvertableViewerSorter {

	private final ILabelProvider	labelProvider;

	public GenericTextSorter(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		return collator.compare(getText(e1), getText(e2));
	}

	/**
	 * The shown text of the element, empty for none.
	 */
	protected String getText(Object element) {
		String text = labelProvider.getText(element);
		// A null text becomes the empty string, so the collator never receives null and elements
		// without text sort together.
		return text == null ? "" : text;	//$NON-NLS-1$
	}
}
