/*
 * Value holder for IDevicesViewColumn. The constructor takes the id, title and label provider, and
 * the getters return them unchanged for the column's lifetime.
 */
package com.obmenix.isxc.device.ui.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * A devices view column of a fixed id, title and label provider.
 */
public class DevicesViewColumn implements IDevicesViewColumn {

	private final String				columnId;
	private final String				columnTitle;
	/**
	 * Every viewer built from this column gets this same provider instance.
	 */
	private final ColumnLabelProvider	labelProvider;

	public DevicesViewColumn(String columnId, String columnTitle, ColumnLabelProvider labelProvider) {
		this.columnId = columnId;
		this.columnTitle = columnTitle;
		this.labelProvider = labelProvider;
	}

	@Override
	public String getColumnId() {
		return columnId;
	}

	@Override
	public String getColumnTitle() {
		return columnTitle;
	}

	@Override
	public ColumnLabelProvider getColumnLabelProvider() {
		return labelProvider;
	}
}
