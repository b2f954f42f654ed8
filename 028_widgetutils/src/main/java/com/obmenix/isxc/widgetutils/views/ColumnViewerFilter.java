/*
 * Matches an element when the lowercased pattern occurs in the lowercased text of any column, or
 * of the single given label provider. The class is both a ViewerFilter and an IFilter. The same
 * instance can therefore be added to a viewer or handed to a content provider that filters itself,
 * and both paths end in select(Object).
 */
package com.obmenix.isxc.widgetutils.views;

import java.util.Locale;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

/**
 * Lets through the rows in one of whose columns the pattern appears, ignoring case.
 */
public class ColumnViewerFilter extends ViewerFilter implements IFilter {

	private final ColumnViewer		viewer;
	private final ILabelProvider	labelProvider;
	private String					pattern	= "";	//$NON-NLS-1$

	public ColumnViewerFilter(ColumnViewer viewer) {
		this("", null, viewer);	//$NON-NLS-1$
	}

	/**
	 * @param labelProvider the provider of the text to search, or null to search every column
	 */
	protected ColumnViewerFilter(String pattern, ILabelProvider labelProvider, ColumnViewer viewer) {
		this.viewer = viewer;
		this.labelProvider = labelProvider;
		setPattern(pattern);
	}

	/**
	 * Sets the text the rows must contain.
	 */
	public void setPattern(String pattern) {
		// Lowering once here lets contains compare against the stored form; a null pattern throws
		// NullPointerException.
		this.pattern = pattern.toLowerCase(Locale.getDefault());
	}

	@Override
	public boolean select(Viewer aViewer, Object parentElement, Object element) {
		return select(element);
	}

	@Override
	public boolean select(Object element) {
		// An empty pattern matches everything, elements with null text included.
		if (pattern.isEmpty()) {
			return true;
		}
		if (labelProvider != null) {
			return contains(labelProvider.getText(element));
		}
		Control control = viewer.getControl();
		// Any control that is not a Table is cast to Tree, so the viewer must be a table or tree
		// viewer.
		int columns = control instanceof Table ? ((Table) control).getColumnCount() : ((Tree) control).getColumnCount();
		for (int i = 0; i < columns; i++) {
			// Columns whose label provider is not an ILabelProvider are skipped; the first
			// matching column ends the search.
			if (viewer.getLabelProvider(i) instanceof ILabelProvider
					&& contains(((ILabelProvider) viewer.getLabelProvider(i)).getText(element))) {
				return true;
			}
		}
		return false;
	}

	private boolean contains(String text) {
		// Example: pattern "abc" matches the text "xxABCyy"; null text never matches.
		return text != null && text.toLowerCase(Locale.getDefault()).contains(pattern);
	}
}
