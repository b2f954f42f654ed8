/*
 * Extends the column match to subtrees: a row passes when it matches itself or any descendant
 * matches, so the path down to a match stays visible.
 */
package com.obmenix.isxc.widgetutils.views;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Lets through the tree rows that contain the pattern or have a descendant that does.
 */
public class TreeViewFilter extends ColumnViewerFilter {

	/**
	 * @param labelProvider the provider of the text to search, or null to search every column
	 */
	public TreeViewFilter(String pattern, ILabelProvider labelProvider, TreeViewer viewer) {
		super(pattern, labelProvider, viewer);
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (select(element)) {
			return true;
		}
		// Children come from the viewer's content provider, which must be an ITreeContentProvider;
		// a null array ends the descent.
		Object[] children = ((ITreeContentProvider) ((TreeViewer) viewer).getContentProvider()).getChildren(element);
		if (children != null) {
			for (Object child : children) {
				// Recursion walks the whole subtree of an unmatched row depth first, stopping at
				// the first match.
				if (select(viewer, element, child)) {
					return true;
				}
			}
		}
		return false;
	}
}
