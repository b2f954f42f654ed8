/*
 * Reuses the CSV export unchanged but passes the text label, the txt extension and a tab
 * separator, so cells that hold a tab are quoted the same way.
 */
package com.obmenix.isxc.widgetutils.export;

import org.eclipse.jface.viewers.TreeViewer;

import com.obmenix.isxc.widgetutils.Messages;

/**
 * Writes the provider's rows, with the shown columns of the tree, to a tab separated text file
 * the user chooses.
 */
public class ExportTreeTxtAction extends ExportTreeCSVAction {

	public ExportTreeTxtAction(TreeViewer viewer, IViewerExportProvider provider) {
		super(viewer, provider, Messages.exportTxtLabel, "txt", "\t");	//$NON-NLS-1$ //$NON-NLS-2$
	}
}
