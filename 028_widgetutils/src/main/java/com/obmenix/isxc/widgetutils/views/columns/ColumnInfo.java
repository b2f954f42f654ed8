/*
 * Holds one column's description and, once ColumnsInfo hands it the widget item, mirrors its shown
 * state onto that item. A hidden column gets width 0 and cannot be resized, while the remembered
 * width stays in the info. The width is read back from the item while the column is shown, so a
 * resize by the user is captured at the next getWidth. The shown state is the forced display, else
 * the user's choice, else the default.
 */
package com.obmenix.isxc.widgetutils.views.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;

import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;

/**
 * One column a viewer can show: its id, header, width, label provider and sorter, and whether
 * it is shown.
 */
public class ColumnInfo {

	private final String							id;
	private final String							columnName;
	private final ColumnLabelProvider				labelProvider;
	private final AbstractInvertableViewerSorter	sorter;
	private int										width;
	private boolean									forceDisplay;
	private boolean									defaultEnabled	= true;
	private String									columnCategory;
	/**
	 * Null until setVisible is called, meaning no choice has been made yet and defaultEnabled
	 * decides.
	 */
	private Boolean									visible;
	private Item									column;

	public ColumnInfo(String id, String columnName, int width, ColumnLabelProvider labelProvider,
			AbstractInvertableViewerSorter sorter) {
		this.id = id;
		this.columnName = columnName;
		this.width = width;
		this.labelProvider = labelProvider;
		this.sorter = sorter;
	}

	public String getId() {
		return id;
	}

	public String getColumnName() {
		return columnName;
	}

	public ColumnLabelProvider getLabelProvider() {
		return labelProvider;
	}

	public AbstractInvertableViewerSorter getSorter() {
		return sorter;
	}

	/**
	 * The width the column has while it is shown.
	 */
	public int getWidth() {
		if (isVisible() && column != null) {
			// The live width is read only while the column is shown, since a hidden item is 0 wide
			// and would overwrite the remembered width; any non-TableColumn item is cast to
			// TreeColumn.
			width = column instanceof TableColumn ? ((TableColumn) column).getWidth() : ((TreeColumn) column).getWidth();
		}
		return width;
	}

	/**
	 * Package-private: ColumnsInfo restores saved widths through it before the item exists, so
	 * nothing needs to be applied.
	 */
	void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Sets whether the column is always shown, so the user cannot hide it.
	 */
	public void setForceDisplay(boolean forceDisplay) {
		this.forceDisplay = forceDisplay;
	}

	public boolean isForceDisplay() {
		return forceDisplay;
	}

	/**
	 * Sets whether the column is shown before the user has chosen.
	 */
	public void setDefaultEnabled(boolean defaultEnabled) {
		this.defaultEnabled = defaultEnabled;
	}

	/**
	 * Sets the id of the kind of data the column shows.
	 */
	public void setColumnCategory(String columnCategory) {
		this.columnCategory = columnCategory;
	}

	public boolean isVisible() {
		// Example: forceDisplay false, visible null and defaultEnabled true give shown;
		// setVisible(false) then gives hidden; forceDisplay true overrides both.
		return forceDisplay || (visible == null ? defaultEnabled : visible);
	}

	/**
	 * Shows or hides the column; a hidden column keeps its width for when it is shown again.
	 */
	public void setVisible(boolean visible) {
		// The width must be captured before visible changes: while the column is still shown this
		// picks up the user's current width, and once hidden getWidth no longer reads it.
		width = getWidth();
		this.visible = visible;
		apply();
	}

	void setColumn(Item item) {
		column = item;
		// The header text is set here because the item only exists once the viewer column is
		// created.
		item.setText(columnName);
		apply();
	}

	private void apply() {
		// Without an item, nothing is applied; setColumn applies the state once the item exists.
		if (column instanceof TableColumn) {
			((TableColumn) column).setWidth(isVisible() ? width : 0);
			((TableColumn) column).setResizable(isVisible());
		} else if (column instanceof TreeColumn) {
			((TreeColumn) column).setWidth(isVisible() ? width : 0);
			((TreeColumn) column).setResizable(isVisible());
		}
	}
}
