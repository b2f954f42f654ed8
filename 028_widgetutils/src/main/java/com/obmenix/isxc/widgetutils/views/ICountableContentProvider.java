/*
 * Contract between a self-filtering content provider and a filter bar: the bar installs a filter
 * and a comparator, listens for changes and reads back the filtered data.
 */
package com.obmenix.isxc.widgetutils.views;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.IFilter;

/**
 * A content provider that filters its data itself, so a filter bar can count the rows it shows.
 */
public interface ICountableContentProvider {

	/**
	 * Adds a listener told whenever the data changes.
	 */
	void addChangeListener(IChangeListener listener);

	/**
	 * Sets the order of the data; null keeps the input's order.
	 */
	void setComparator(Comparator<?> comparator);

	/**
	 * Sets the filter the data must pass; null lets all of it through.
	 */
	void setTextFilter(IFilter filter);

	/**
	 * The data that passed the filter.
	 */
	default List<Object> getFilteredData() {
		// Default for providers that keep no filtered list: an empty, immutable list.
		return Collections.emptyList();
	}
}
