/*
 * Turns a header click into a sort. It reads the column and direction the widget shows now, picks
 * the new direction, marks the column in the widget, and installs the sorter or its inverse as the
 * viewer's comparator. Subclasses bind the three abstract hooks to a Table or Tree. The widget's
 * own sort column and direction are the only state carried from one click to the next.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Item;

/**
 * Sorts the viewer by the column when its header is clicked; a second click turns the order
 * around.
 */
abstract class SortSelectionListener extends SelectionAdapter {

	private final StructuredViewer					viewer;
	private final Item								column;
	private final AbstractInvertableViewerSorter	sorter;
	private final int								defaultDirection;
	private final boolean							keepDirection;

	/**
	 * @param defaultDirection the direction shown while the sorter's own order is used
	 * @param keepDirection whether a click that moves the sorting to this column keeps the
	 *            direction of the column sorted before
	 */
	SortSelectionListener(StructuredViewer viewer, Item column, AbstractInvertableViewerSorter sorter,
			int defaultDirection, boolean keepDirection) {
		this.viewer = viewer;
		this.column = column;
		this.sorter = sorter;
		this.defaultDirection = defaultDirection;
		this.keepDirection = keepDirection;
	}

	abstract Item getSortColumn();

	abstract int getSortDirection();

	abstract void setSortColumn(Item sortColumn, int direction);

	/**
	 * Sorts the viewer by this column in the default direction.
	 */
	public void chooseColumnForSorting() {
		// Unlike a click, this always resets to the default direction, whatever column was sorted
		// before.
		sort(defaultDirection);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		int direction = defaultDirection;
		if (getSortColumn() == column) {
			// Example with default SWT.DOWN: a click on the column already sorted DOWN gives UP; a
			// second click finds UP and gives DOWN again.
			direction = getSortDirection() == defaultDirection ? opposite(defaultDirection) : defaultDirection;
		} else if (keepDirection && getSortColumn() != null) {
			// Takes over the direction of the previously sorted column; with keepDirection false,
			// or no column sorted yet, the default stays.
			direction = getSortDirection();
		}
		sort(direction);
	}

	private void sort(int direction) {
		setSortColumn(column, direction);
		// Only the default direction uses the sorter as is; every other direction gets the inverse
		// sorter.
		viewer.setComparator(direction == defaultDirection ? sorter : sorter.getInverseSorter());
	}

	private static int opposite(int direction) {
		// Any value but SWT.UP, SWT.NONE included, maps to SWT.UP.
		return direction == SWT.UP ? SWT.DOWN : SWT.UP;
	}
}
