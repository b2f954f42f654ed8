/*
 * Binds the sort listener to a Table, reading and writing the table's own sort column and
 * direction, which also drive the header's sort indicator.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts a table by the column whose header is clicked.
 */
public class TableSortSelectionListener extends SortSelectionListener {

	private final Table	table;

	public TableSortSelectionListener(TableViewer viewer, TableColumn column, AbstractInvertableViewerSorter sorter,
			int defaultDirection, boolean keepDirection) {
		super(viewer, column, sorter, defaultDirection, keepDirection);
		table = viewer.getTable();
		// Registering here means constructing the listener is enough to make the header sort; the
		// caller need not keep a reference.
		column.addSelectionListener(this);
	}

	@Override
	Item getSortColumn() {
		return table.getSortColumn();
	}

	@Override
	int getSortDirection() {
		return table.getSortDirection();
	}

	@Override
	void setSortColumn(Item sortColumn, int direction) {
		// The cast holds because the only item passed here is the TableColumn given to the
		// constructor.
		table.setSortColumn((TableColumn) sortColumn);
		table.setSortDirection(direction);
	}
}
