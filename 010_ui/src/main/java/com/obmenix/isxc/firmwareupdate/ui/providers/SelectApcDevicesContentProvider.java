/*
 * Builds a filtered tree of available firmware updates, with update definitions as roots and their
 * devices as children. The data comes from the firmware update service that the viewer sets as
 * input. refilter rebuilds the filteredInput map from that service's available updates. It runs on
 * input change, on each new text filter and on every getElements call, so the roots follow the
 * service's current map. The service must be set through inputChanged before getElements or
 * setTextFilter run, because refilter reads it.
 */
package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService;
import com.obmenix.isxc.widgetutils.views.IChangeListener;
import com.obmenix.isxc.widgetutils.views.ICountableContentProvider;
import com.obmenix.varlib.model.devices.Device;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A Map<UpdateDefinition,List<Devices>> structured content provider.
 */
public class SelectApcDevicesContentProvider implements ITreeContentProvider,
		ICountableContentProvider {

	/**
	 * Set only by inputChanged and read by refilter.
	 */
	private IFirmwareUpdateService firmwareUpdateService;

	/**
	 * Cleared and refilled by refilter; getChildren, getElements and getParent all read from it.
	 */
	private final Map<UpdateDefinition, List<Device>> filteredInput = new HashMap<UpdateDefinition, List<Device>>();
	/**
	 * Null means no filtering, so every update and all of its devices are shown.
	 */
	private IFilter filter;

	public void dispose() {
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		Object[] result = null;

		if (parentElement instanceof UpdateDefinition) {
			UpdateDefinition update = (UpdateDefinition) parentElement;
			List<Device> devices = this.filteredInput.get(update);
			result = devices.toArray();
		}

		return result;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Refilters before returning the roots so the tree reflects the service's current map; the
		// inputElement argument is not used.
		refilter();
		return this.filteredInput.keySet().toArray();
	}

	@Override
	public Object getParent(Object element) {
		Object result = null;

		if (element instanceof Device) {
			for (Map.Entry<UpdateDefinition, List<Device>> entry : this.filteredInput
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

		if (element instanceof UpdateDefinition) {
			rc = true;
		}

		return rc;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Inputs of any other type leave the previous service and filtered map in place.
		if (newInput instanceof IFirmwareUpdateService) {
			this.firmwareUpdateService = (IFirmwareUpdateService) newInput;
			refilter();
		}
	}

	/**
	 * No-op; listeners are not stored.
	 */
	@Override
	public void addChangeListener(IChangeListener listener) {
	}

	/**
	 * No-op; the comparator is ignored.
	 */
	@Override
	public void setComparator(Comparator<?> comparator) {
	}

	@Override
	public void setTextFilter(IFilter filter) {
		this.filter = filter;
		refilter();
	}

	/**
	 * This function will rebuild the filtered input list.
	 */
	private void refilter() {
		// Starts from empty each time so that updates dropped by the service or by a new filter do
		// not linger.
		this.filteredInput.clear();
		if (this.filter == null) {
			// Without a filter the service's lists are put in directly, not copied.
			this.filteredInput.putAll(this.firmwareUpdateService
					.getAvailableUpdates());
		} else {
			for (Map.Entry<UpdateDefinition, List<Device>> updateEntry : this.firmwareUpdateService
					.getAvailableUpdates().entrySet()) {
				// A matching definition keeps its whole device list, shared with the service's
				// map. Otherwise only matching devices are kept. For example, if the filter
				// matches only D2, definition U with [D1, D2] becomes U with a new list [D2].
				if (this.filter.select(updateEntry.getKey())) {
					// Add the update entry and all the devices for that update.
					this.filteredInput.put(updateEntry.getKey(),
							updateEntry.getValue());
				} else {
					// Add the update entry if one of the devices match.
					for (Device device : updateEntry.getValue()) {
						if (this.filter.select(device)) {
							List<Device> devices = this.filteredInput
									.get(updateEntry.getKey());
							// The list is created on the first matching device, so a definition
							// with no matching device never appears.
							if(devices == null) {
								devices = new ArrayList<Device>();
								this.filteredInput.put(updateEntry.getKey(),
										devices);
							}

							devices.add(device);
						}
					}
				}
			}
		}
	}
}
