package com.obmenix.isxc.maps.ui.internal.contentproviders;

import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.varlib.model.sensors.SensorType;

/**
 * The sensor types of a tree grouped under their sensor filters: the filters are the roots, each with
 * its types as children.
 */
public class SensorTypesContentProvider implements ITreeContentProvider {

	private final Map<SensorTypeFilter.IFilter, Collection<SensorType>>	types;

	public SensorTypesContentProvider(Map<SensorTypeFilter.IFilter, Collection<SensorType>> types) {
		this.types = types;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return types.keySet().toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		Collection<SensorType> children = types.get(parentElement);
		return children == null ? new Object[0] : children.toArray();
	}

	@Override
	public Object getParent(Object element) {
		for (Map.Entry<SensorTypeFilter.IFilter, Collection<SensorType>> entry : types.entrySet()) {
			if (entry.getValue().contains(element)) {
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
