/*
 * Binds the sort listener to a Tree, reading and writing the tree's own sort column and direction,
 * which also drive the header's sort indicator.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Sorts a tree by the column whose header is clicked.
 */
public class TreeSortSelectionListener extends SortSelectionListener {

	private final Tree	tree;

	public TreeSortSelectionListener(TreeViewer viewer, TreeColumn column, AbstractInvertableViewerSorter sorter,
			int defaultDirection, boolean keepDirection) {
		super(viewer, column, sorter, defaultDirection, keepDirection);
		tree = viewer.getTree();
		// Registering here means constructing the listener is enough to make the header sort; the
		// caller need not keep a reference.
		column.addSelectionListener(this);
	}

	@Override
	Item getSortColumn() {
		return tree.getSortColumn();
	}

	@Override
	int getSortDirection() {
		return tree.getSortDirection();
	}

	@Override
	void setSortColumn(Item sortColumn, int direction) {
		// The cast holds because the only item passed here is the TreeColumn given to the
		// constructor.
		tree.setSortColumn((TreeColumn) sortColumn);
		tree.setSortDirection(direction);
	}
}
