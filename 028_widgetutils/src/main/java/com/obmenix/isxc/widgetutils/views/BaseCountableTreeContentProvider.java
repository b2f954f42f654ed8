package com.obmenix.isxc.widgetutils.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * A tree content provider whose subclasses pass their data through updateData and show
 * filteredInput.
 */
public abstract class BaseCountableTreeContentProvider implements ITreeContentProvider, ICountableContentProvider {

	/** The data that passed the filter, in the comparator's order. */
	protected List<Object>				filteredInput	= new ArrayList<Object>();

	private final List<IChangeListener>	listeners		= new ArrayList<IChangeListener>();
	private IFilter						filter;
	private Comparator<Object>			comparator;

	/**
	 * Filters and sorts the data into filteredInput and tells the listeners.
	 */
	protected void updateData(Collection<?> data) {
		List<Object> result = new ArrayList<Object>();
		for (Object element : data) {
			if (filter == null || filter.select(element)) {
				result.add(element);
			}
		}
		if (comparator != null) {
			result.sort(comparator);
		}
		filteredInput = result;
		for (IChangeListener listener : listeners) {
			listener.contentChanged();
		}
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return null;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public void addChangeListener(IChangeListener listener) {
		listeners.add(listener);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setComparator(Comparator<?> comparator) {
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
