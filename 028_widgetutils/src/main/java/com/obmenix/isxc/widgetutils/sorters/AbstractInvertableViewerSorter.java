/*
 * Base sorter whose inverse comparator calls the subclass's compare with the two elements swapped,
 * so both sort directions share one comparison.
 */
package com.obmenix.isxc.widgetutils.sorters;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * A column's sort order, which the column's sort listener can turn around.
 */
public abstract class AbstractInvertableViewerSorter extends ViewerSorter {

	/** Compares the texts in the user's locale. */
	protected final Collator			collator	= Collator.getInstance();

	private final ViewerComparator	inverse		= new ViewerComparator() {
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// Swapping e1 and e2 reverses the sign of the result, so "a" before "b" becomes "b"
			// before "a".
			return AbstractInvertableViewerSorter.this.compare(viewer, e2, e1);
		}
	};

	/**
	 * The same order turned around.
	 */
	ViewerComparator getInverseSorter() {
		// Package-private, and every call returns the same instance.
		return inverse;
	}
}
