package com.obmenix.isxc.widgetutils.views;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;

import com.obmenix.isxc.widgetutils.filters.TreeViewerPatternFilter;

/**
 * A filtered tree whose viewer is a checkbox tree.
 */
public class CheckboxFilteredTree extends FilteredTree {

	public CheckboxFilteredTree(Composite parent, int treeStyle, TreeViewerPatternFilter filter) {
		// The two true flags are FilteredTree's useNewLook and useFastHashLookup options.
		super(parent, treeStyle, filter, true, true);
	}

	@Override
	protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
		// FilteredTree calls this hook to build its viewer, and the returned viewer is the one it
		// filters.
		return new CheckboxTreeViewer(parent, style);
	}
}
