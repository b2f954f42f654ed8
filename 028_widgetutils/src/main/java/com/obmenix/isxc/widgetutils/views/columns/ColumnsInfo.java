/*
 * Builds the columns of a table or tree viewer from ColumnInfo descriptions and keeps their layout
 * in the instance-scope preferences under one key. createColumns restores each column's width and
 * shown state and creates the widget columns in the given order. It then moves them into the saved
 * order and registers a dispose listener that writes the layout back. The saved value has one line
 * per column, in display order, holding the id, width and shown flag separated by tabs.
 */
package com.obmenix.isxc.widgetutils.views.columns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.isxc.widgetutils.sorters.TreeSortSelectionListener;

/**
 * Creates a viewer's columns and keeps their order, widths and shown state in the preferences
 * under the given key, from one opening of the viewer to the next.
 */
public class ColumnsInfo {

	/**
	 * Ids must contain neither separator, or the saved lines split wrongly.
	 */
	private static final String		FIELD_SEPARATOR		= "\t";	//$NON-NLS-1$
	private static final String		COLUMN_SEPARATOR	= "\n";	//$NON-NLS-1$

	/** The viewer the columns belong to. */
	protected final ColumnViewer	viewer;

	private final String			key;
	/**
	 * Kept in creation order, so an index here equals the widget column index that setColumnOrder
	 * and getColumnOrder use.
	 */
	private final List<ColumnInfo>	columns				= new ArrayList<ColumnInfo>();

	public ColumnsInfo(ColumnViewer viewer, String key) {
		this.viewer = viewer;
		this.key = key;
	}

	/**
	 * The columns in the order they were created.
	 */
	public List<ColumnInfo> getColumns() {
		return columns;
	}

	public void createColumns(ColumnInfo[] infos) {
		createColumns(Arrays.asList(infos));
	}

	/**
	 * Creates the columns as they were left last time, and saves them when the viewer closes.
	 */
	public void createColumns(List<ColumnInfo> infos) {
		List<String> savedOrder = new ArrayList<String>();
		Map<String, String[]> saved = new HashMap<String, String[]>();
		for (String column : preferences().get(key, "").split(COLUMN_SEPARATOR)) {	//$NON-NLS-1$
			String[] fields = column.split(FIELD_SEPARATOR);
			// Lines that do not split into exactly three fields are skipped, so an absent key or a
			// damaged line restores nothing.
			if (fields.length == 3) {
				savedOrder.add(fields[0]);
				saved.put(fields[0], fields);
			}
		}
		List<String> ids = new ArrayList<String>();
		for (ColumnInfo info : infos) {
			String[] fields = saved.get(info.getId());
			if (fields != null) {
				// A saved width must be numeric, or parseInt throws; parseBoolean reads anything
				// but "true", in any case, as hidden.
				info.setWidth(Integer.parseInt(fields[1]));
				info.setVisible(Boolean.parseBoolean(fields[2]));
			}
			columns.add(info);
			ids.add(info.getId());
			// Widget columns are created in the order of infos, so widget index i is element i of
			// infos.
			createColumn(info);
		}
		List<Integer> order = new ArrayList<Integer>();
		// Example: created ids A, B, C and saved order C, X, A give [2, 0]; the next loop appends
		// B to make [2, 0, 1]. X, no longer defined, is dropped and B, new, goes last.
		for (String id : savedOrder) {
			if (ids.contains(id)) {
				order.add(ids.indexOf(id));
			}
		}
		// Appends every column the saved order lacks, in creation order, so each index appears in
		// the order array.
		for (int i = 0; i < ids.size(); i++) {
			if (!order.contains(i)) {
				order.add(i);
			}
		}
		setColumnOrder(order.stream().mapToInt(Integer::intValue).toArray());
		// Saving on dispose captures the layout the user left, including moves and resizes made
		// since.
		viewer.getControl().addDisposeListener(e -> save());
	}

	/**
	 * Creates the viewer column of the info, sorted by the info's sorter when its header is
	 * clicked.
	 */
	public ViewerColumn createColumn(ColumnInfo info) {
		ViewerColumn viewerColumn;
		if (viewer instanceof TreeViewer) {
			TreeViewerColumn column = new TreeViewerColumn((TreeViewer) viewer, SWT.LEFT);
			column.getColumn().setMoveable(true);
			// Each header starts with the sorter's own order, marked SWT.DOWN; with keepDirection
			// false, a click on another column starts from DOWN again. The listener registers
			// itself on the column.
			new TreeSortSelectionListener((TreeViewer) viewer, column.getColumn(), info.getSorter(), SWT.DOWN, false);
			// setColumn gives the item its header text and applies the restored width and shown
			// state.
			info.setColumn(column.getColumn());
			viewerColumn = column;
		} else {
			TableViewerColumn column = new TableViewerColumn((TableViewer) viewer, SWT.LEFT);
			column.getColumn().setMoveable(true);
			new TableSortSelectionListener((TableViewer) viewer, column.getColumn(), info.getSorter(), SWT.DOWN, false);
			info.setColumn(column.getColumn());
			viewerColumn = column;
		}
		viewerColumn.setLabelProvider(info.getLabelProvider());
		return viewerColumn;
	}

	private void setColumnOrder(int[] order) {
		Control control = viewer.getControl();
		if (control instanceof Tree) {
			((Tree) control).setColumnOrder(order);
		} else {
			((Table) control).setColumnOrder(order);
		}
	}

	private void save() {
		Control control = viewer.getControl();
		// getColumnOrder gives creation indices in display order, so columns are written as the
		// user sees them.
		int[] order = control instanceof Tree ? ((Tree) control).getColumnOrder() : ((Table) control).getColumnOrder();
		StringBuilder value = new StringBuilder();
		for (int index : order) {
			// Indexing columns by the widget index relies on both sharing creation order; getWidth
			// reads the live width of shown columns.
			ColumnInfo info = columns.get(index);
			value.append(info.getId()).append(FIELD_SEPARATOR).append(info.getWidth()).append(FIELD_SEPARATOR)
					.append(info.isVisible()).append(COLUMN_SEPARATOR);
		}
		Preferences preferences = preferences();
		preferences.put(key, value.toString());
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			// the order is kept for this session only
		}
	}

	private static Preferences preferences() {
		// Every ColumnsInfo shares this node, so each viewer needs its own key.
		return InstanceScope.INSTANCE.getNode("com.obmenix.isxc.widgetutils");	//$NON-NLS-1$
	}
}
