/*
 * Shows a map from update definitions to the devices they apply to as a two-level tree:
 * definitions are the roots and each definition's device list forms its children. The map passed
 * to the constructor is kept by reference and serves getChildren and getParent. getElements
 * instead reads whatever map the viewer sets as its input.
 */
package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A Map<UpdateDefinition,List<Devices>> structured content provider.
 */
public class AvailableUpdatesContentProvider implements ITreeContentProvider {

	private final Map<UpdateDefinition, List<Device>> availableUpdates;

	public AvailableUpdatesContentProvider(
			Map<UpdateDefinition, List<Device>> availableUpdates) {
		super();
		this.availableUpdates = availableUpdates;
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		Object[] result = null;

		if (parentElement instanceof UpdateDefinition) {
			UpdateDefinition update = (UpdateDefinition) parentElement;
			// The definition must be a key of the held map; its device list is copied into a new
			// array for the viewer.
			List<Device> devices = this.availableUpdates.get(update);
			result = devices.toArray();
		}

		return result;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		Object[] result = null;

		// Roots are the keys of the viewer input; any non-map input yields null.
		if (inputElement instanceof Map<?, ?>) {
			Map<?, ?> map = (Map<?, ?>) inputElement;
			result = map.keySet().toArray();
		}

		return result;
	}

	@Override
	public Object getParent(Object element) {
		Object result = null;

		// Scans every entry; if a device appears under several definitions, the last match in the
		// map's iteration order is returned.
		if (element instanceof Device) {
			for (Map.Entry<UpdateDefinition, List<Device>> entry : this.availableUpdates
					.entrySet()) {
				if (entry.getValue().contains(element)) {
					result = entry.getKey();
				}
			}
		}

		return result;
	}

	@Override
	public boolean hasChildren(Object element) {
		boolean rc = false;

		// Every definition reports children without checking its list, so each definition gets an
		// expand control.
		if (element instanceof UpdateDefinition) {
			rc = true;
		}

		return rc;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
