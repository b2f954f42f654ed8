/*
 * Keeps the full data and a derived list, filtered and sorted, that getFilteredData returns.
 * Subclasses replace input and then call dataChanged. dataChanged rebuilds the list from the
 * current filter and comparator and notifies every registered listener. setTextFilter and
 * setComparator only store their argument, so the shown list changes at the next dataChanged.
 */
package com.obmenix.isxc.widgetutils.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.IFilter;

/**
 * A content provider whose subclasses keep their data in input and show filteredInput, which
 * dataChanged fills with the data that passes the filter, in the comparator's order.
 */
public abstract class BaseCountableContentProvider implements ICountableContentProvider {

	/** All the data. */
	protected Collection<Object>		input			= new ArrayList<Object>();

	/** The data that passed the filter, in the comparator's order. */
	protected List<Object>				filteredInput	= new ArrayList<Object>();

	private final List<IChangeListener>	listeners		= new ArrayList<IChangeListener>();
	private IFilter						filter;
	private Comparator<Object>			comparator;

	/**
	 * Filters and sorts input into filteredInput and tells the listeners.
	 */
	protected void dataChanged() {
		// A new list is built and swapped in whole, so a list returned earlier by getFilteredData
		// is not altered under its holder.
		List<Object> result = new ArrayList<Object>();
		for (Object element : input) {
			if (filter == null || filter.select(element)) {
				result.add(element);
			}
		}
		if (comparator != null) {
			// List.sort is stable, so elements the comparator ranks equal keep their input order.
			result.sort(comparator);
		}
		filteredInput = result;
		for (IChangeListener listener : listeners) {
			listener.contentChanged();
		}
	}

	@Override
	public void addChangeListener(IChangeListener listener) {
		listeners.add(listener);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setComparator(Comparator<?> comparator) {
		// Unchecked cast: the comparator must accept every element of input, or sorting throws
		// ClassCastException.
		this.comparator = (Comparator<Object>) comparator;
	}

	@Override
	public void setTextFilter(IFilter filter) {
		this.filter = filter;
	}

	@Override
	public List<Object> getFilteredData() {
		return filteredInput;
	}
}
