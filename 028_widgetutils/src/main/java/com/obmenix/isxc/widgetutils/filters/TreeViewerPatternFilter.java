/*
 * Pattern filter that tests a leaf against the label of every column instead of only the viewer's
 * main label.
 */
package com.obmenix.isxc.widgetutils.filters;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * A pattern filter for trees with columns: a leaf matches when the text of any of its columns
 * does.
 */
public class TreeViewerPatternFilter extends PatternFilter {

	@Override
	protected boolean isLeafMatch(Viewer viewer, Object element) {
		TreeViewer treeViewer = (TreeViewer) viewer;
		int columns = treeViewer.getTree().getColumnCount();
		// A tree without columns falls back to the plain label match.
		if (columns == 0) {
			return super.isLeafMatch(viewer, element);
		}
		for (int i = 0; i < columns; i++) {
			// Columns whose label provider is not an ILabelProvider are skipped, and the first
			// matching column ends the search.
			if (treeViewer.getLabelProvider(i) instanceof ILabelProvider
					&& wordMatches(((ILabelProvider) treeViewer.getLabelProvider(i)).getText(element))) {
				return true;
			}
		}
		return false;
	}
}
