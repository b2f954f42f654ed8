/*
 * Viewer comparator that orders elements by their label text using a collator for the default
 * locale.
 */
package com.obmenix.isxc.widgetutils.comparators;

import java.text.Collator;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Orders device groups by their shown names, ignoring case.
 */
public class DeviceGroupComparator extends ViewerComparator {

	private final Collator	collator	= Collator.getInstance();

	public DeviceGroupComparator() {
		// Secondary strength ignores case but keeps accents apart, so "alpha" and "Alpha" compare
		// as equal.
		collator.setStrength(Collator.SECONDARY);
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Expects a structured viewer whose label provider is an ILabelProvider; String.valueOf
		// turns a null label into the text "null" instead of failing.
		ILabelProvider labelProvider = (ILabelProvider) ((StructuredViewer) viewer).getLabelProvider();
		return collator.compare(String.valueOf(labelProvider.getText(e1)), String.valueOf(labelProvider.getText(e2)));
	}
}
