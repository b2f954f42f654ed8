/*
 * Feeds a JFace structured viewer from a GlazedLists chain. The viewer's input collection is
 * copied into a base event list, a sorted list reorders it by the comparator given to
 * setComparator, and a filter list keeps the elements the text matcher accepts. getElements and
 * getFilteredData both read the end of that chain. setFilterBar links the filter bar in both
 * directions, and each setTextFilter call splits the bar's text into words. Registered change
 * listeners are told after new collection input and after each filter change.
 */
package com.obmenix.isxc.glazedlists.contentproviders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.IChangeListener;
import com.obmenix.isxc.widgetutils.views.ICountableContentProvider;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.matchers.TextMatcherEditor;

/**
 * Keeps the viewer's input (a collection) in a GlazedLists list and shows the elements whose
 * filter strings, as the text filterator gives them, contain every word typed in the filter bar.
 * 
 * @param <E> the type of the elements
 */
public class GlazedListsContentProvider<E> implements IStructuredContentProvider, ICountableContentProvider {

	private final EventList<E>				input		= new BasicEventList<E>();
	/**
	 * A null comparator keeps the input order until setComparator supplies one.
	 */
	private final SortedList<E>				sorted		= new SortedList<E>(input, null);
	private final TextMatcherEditor<E>		matcherEditor;
	private final FilterList<E>				filtered;
	private final List<IChangeListener>		listeners	= new ArrayList<IChangeListener>();
	private CustomViewerFilterBar			filterBar;
	private Viewer							viewer;

	public GlazedListsContentProvider(TextFilterator<E> filterator) {
		matcherEditor = new TextMatcherEditor<E>(filterator);
		filtered = new FilterList<E>(sorted, matcherEditor);
	}

	/**
	 * Filters by the text of the filter bar, which counts the elements shown.
	 */
	public void setFilterBar(CustomViewerFilterBar filterBar) {
		this.filterBar = filterBar;
		filterBar.setContentProvider(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
		// Clearing first means that input which is not a collection, such as null, leaves the
		// viewer empty, and in that case listeners are not notified.
		input.clear();
		if (newInput instanceof Collection) {
			input.addAll((Collection<E>) newInput);
			changed();
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return filtered.toArray();
	}

	@Override
	public void setTextFilter(IFilter filter) {
		// A null filter, or a provider without a filter bar, clears the filter; otherwise a text
		// such as "  foo  bar " is trimmed and split into the words foo and bar.
		String text = filter == null || filterBar == null ? "" : filterBar.getFilterText().trim();
		// An empty text gives no words, so every element passes.
		matcherEditor.setFilterText(text.isEmpty() ? new String[0] : text.split("\\s+"));
		// The viewer is known only after inputChanged, so the refresh is skipped before then.
		if (viewer != null) {
			viewer.refresh();
		}
		changed();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setComparator(Comparator<?> comparator) {
		sorted.setComparator((Comparator<? super E>) comparator);
	}

	@Override
	public List<Object> getFilteredData() {
		// Returns a copy, so callers cannot change the filter list and the result stays the same
		// after later filter changes.
		return new ArrayList<Object>(filtered);
	}

	@Override
	public void addChangeListener(IChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void dispose() {
		// The filter list is disposed before the sorted list it listens to, so the chain is taken
		// apart from its end.
		filtered.dispose();
		sorted.dispose();
	}

	private void changed() {
		for (IChangeListener listener : listeners) {
			listener.contentChanged();
		}
	}
}
