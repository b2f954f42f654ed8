/*
 * Gives the countable provider a flat tree shape, in which every element is a root without parent
 * or children. updateData copies new data into input before refiltering.
 */
package com.obmenix.isxc.widgetutils.views;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * A tree content provider whose subclasses pass their data through updateData and show
 * filteredInput.
 */
public abstract class BaseCountableTreeContentProvider extends BaseCountableContentProvider implements ITreeContentProvider {

	/**
	 * Filters and sorts the data into filteredInput and tells the listeners.
	 */
	protected void updateData(Collection<?> data) {
		// The copy detaches input from the caller's collection, so later changes to that
		// collection show only after the next updateData.
		input = new ArrayList<Object>(data);
		dataChanged();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return null;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}
}
