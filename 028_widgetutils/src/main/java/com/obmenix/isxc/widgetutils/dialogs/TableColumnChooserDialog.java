/*
 * Column chooser for tables: the tree chooser already accepts any column viewer, so this passes a
 * null limit, which allows any number of columns.
 */
package com.obmenix.isxc.widgetutils.dialogs;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Shell;

import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;

/**
 * Lets the user choose which columns of a table are shown.
 */
public class TableColumnChooserDialog extends TreeColumnChooserDialog {

	public TableColumnChooserDialog(Shell parentShell, TableViewer viewer, List<ColumnInfo> columns) {
		super(parentShell, viewer, columns, null);
	}
}
