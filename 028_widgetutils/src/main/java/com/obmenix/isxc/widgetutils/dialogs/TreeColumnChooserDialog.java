/*
 * Title area dialog that lists the column infos as a check list, with each box starting from its
 * column's visibility. A check-state listener reverts clicks on forced columns and clicks that
 * would go past the column limit. Only OK writes the checked states back into the infos. The
 * viewer passed in is used only to suspend redrawing while the visibilities change.
 */
package com.obmenix.isxc.widgetutils.dialogs;

import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.obmenix.isxc.widgetutils.Messages;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;

/**
 * Lets the user choose which columns of a tree (or table) are shown. Columns that are always shown cannot be
 * unchecked.
 */
public class TreeColumnChooserDialog extends TitleAreaDialog {

	private final ColumnViewer		viewer;
	private final List<ColumnInfo>	columns;
	private final Integer			maxColumns;
	private CheckboxTableViewer		columnViewer;

	/**
	 * @param maxColumns the most columns that may be shown at once, or null for no limit
	 */
	public TreeColumnChooserDialog(Shell parentShell, ColumnViewer viewer, List<ColumnInfo> columns, Integer maxColumns) {
		super(parentShell);
		// The resize flag lets the user enlarge the dialog and its list.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.viewer = viewer;
		this.columns = columns;
		this.maxColumns = maxColumns;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		getShell().setText(Messages.columnChooserTitle);
		setTitle(Messages.columnChooserTitle);
		setMessage(Messages.columnChooserMessage);
		columnViewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.V_SCROLL);
		columnViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		columnViewer.setContentProvider(ArrayContentProvider.getInstance());
		columnViewer.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ColumnInfo) element).getColumnName();
			}
		});
		// The input must be set before setChecked and setGrayed, which find table items by their
		// element.
		columnViewer.setInput(columns);
		for (ColumnInfo info : columns) {
			columnViewer.setChecked(info, info.isVisible());
			// Gray only marks forced columns and does not block the click, which the listener
			// undoes.
			columnViewer.setGrayed(info, info.isForceDisplay());
		}
		columnViewer.addCheckStateListener(event -> {
			ColumnInfo info = (ColumnInfo) event.getElement();
			// The checked elements are counted after the click, so with a limit of 3, checking a
			// fourth box gives 4 > 3 and is undone; a click on a forced column is undone either
			// way.
			if (info.isForceDisplay()
					|| (maxColumns != null && columnViewer.getCheckedElements().length > maxColumns.intValue())) {
				// Setting the state from code does not fire check-state events, so this revert
				// does not re-enter the listener.
				columnViewer.setChecked(info, !event.getChecked());
			}
		});
		return area;
	}

	@Override
	protected void okPressed() {
		// Redraw stays off across all the setVisible calls, so the viewer's control repaints once
		// afterwards instead of during each change.
		viewer.getControl().setRedraw(false);
		for (ColumnInfo info : columns) {
			info.setVisible(columnViewer.getChecked(info));
		}
		viewer.getControl().setRedraw(true);
		// super.okPressed closes the dialog and its check list, so the states are read before this
		// call.
		super.okPressed();
	}
}
