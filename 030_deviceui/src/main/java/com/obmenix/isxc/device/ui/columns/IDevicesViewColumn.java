/*
 * Contract for a column: an id, a display title and the label provider that draws a device in it.
 */
package com.obmenix.isxc.device.ui.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * A column of the devices view: what it is called and how it shows a device. Other views (the map's
 * icon labels) show devices by the same columns.
 */
public interface IDevicesViewColumn {

	String getColumnId();

	String getColumnTitle();

	ColumnLabelProvider getColumnLabelProvider();
}
