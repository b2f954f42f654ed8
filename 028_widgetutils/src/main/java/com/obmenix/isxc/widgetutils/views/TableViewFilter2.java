/*
 * Exposes the column filter's full constructor for table viewers only; matching is inherited
 * unchanged.
 */
package com.obmenix.isxc.widgetutils.views;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Lets through the table rows that contain the pattern.
 */
public class TableViewFilter2 extends ColumnViewerFilter {

	/**
	 * @param labelProvider the provider of the text to search, or null to search every column
	 */
	public TableViewFilter2(String pattern, ILabelProvider labelProvider, TableViewer viewer) {
		super(pattern, labelProvider, viewer);
	}
}
