/*
 * Asks for a file name in a save dialog, then writes a header of column titles and one line per
 * provider row, with each cell taken from that column's label provider. Columns follow the tree's
 * display order, and zero-width columns are left out. Cells are joined by the separator given to
 * the constructor; the tab-separated subclass changes the separator together with the label and
 * the extension.
 */
package com.obmenix.isxc.widgetutils.export;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Tree;

import com.obmenix.isxc.widgetutils.Messages;

/**
 * Writes the provider's rows, with the shown columns of the tree in their shown order, to a
 * comma separated file the user chooses.
 */
public class ExportTreeCSVAction extends Action {

	private final TreeViewer			viewer;
	private final IViewerExportProvider	provider;
	private final String				extension;
	private final String				separator;

	public ExportTreeCSVAction(TreeViewer viewer, IViewerExportProvider provider) {
		this(viewer, provider, Messages.exportCSVLabel, "csv", ",");	//$NON-NLS-1$ //$NON-NLS-2$
	}

	ExportTreeCSVAction(TreeViewer viewer, IViewerExportProvider provider, String text, String extension,
			String separator) {
		super(text);
		this.viewer = viewer;
		this.provider = provider;
		this.extension = extension;
		this.separator = separator;
	}

	@Override
	public void run() {
		FileDialog dialog = new FileDialog(viewer.getControl().getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*." + extension });	//$NON-NLS-1$
		dialog.setFileName(provider.getDefaultFileName() + "." + extension);	//$NON-NLS-1$
		// The dialog itself asks before replacing an existing file, so the name it returns is
		// taken as approved.
		dialog.setOverwrite(true);
		String fileName = dialog.open();
		// A null name means the dialog was cancelled, so nothing is written.
		if (fileName == null) {
			return;
		}
		Tree tree = viewer.getTree();
		List<Integer> columns = new ArrayList<Integer>();
		// getColumnOrder gives creation indices in the order the user sees them, e.g. [2, 0, 1]
		// after column 2 was dragged to the front.
		for (int index : tree.getColumnOrder()) {
			// A width of 0 is how hidden columns are recognised here.
			if (tree.getColumn(index).getWidth() > 0) {
				columns.add(index);
			}
		}
		// This constructor creates or truncates the file and writes UTF-8; try-with-resources
		// closes the writer even when a row fails.
		try (PrintWriter writer = new PrintWriter(fileName, StandardCharsets.UTF_8)) {
			List<String> cells = new ArrayList<String>();
			for (int index : columns) {
				cells.add(cell(tree.getColumn(index).getText()));
			}
			writer.println(String.join(separator, cells));
			for (Object element : provider.getData()) {
				cells.clear();
				for (int index : columns) {
					// The rows come from the provider, not from the tree's visible items, and each
					// column's label provider is cast to ILabelProvider.
					cells.add(cell(((ILabelProvider) viewer.getLabelProvider(index)).getText(element)));
				}
				writer.println(String.join(separator, cells));
			}
		} catch (IOException e) {
			// The message names the file and gives the exception's text.
			MessageDialog.openError(tree.getShell(), Messages.exportErrorTitle,
					NLS.bind(Messages.exportErrorMessage, fileName, e.getMessage()));
		}
	}

	/**
	 * The text as one cell: quoted when it holds the separator, a quote or a line break.
	 */
	private String cell(String text) {
		// A null label becomes an empty cell.
		String value = text == null ? "" : text;	//$NON-NLS-1$
		if (value.contains(separator) || value.contains("\"") || value.contains("\n")) {	//$NON-NLS-1$ //$NON-NLS-2$
			// Quotes inside the cell are doubled and the cell is wrapped in quotes: a,"b" with a
			// comma separator is written as "a,""b""".
			return '"' + value.replace("\"", "\"\"") + '"';	//$NON-NLS-1$ //$NON-NLS-2$
		}
		return value;
	}
}
