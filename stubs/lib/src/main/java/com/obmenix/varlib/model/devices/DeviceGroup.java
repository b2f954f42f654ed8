/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.devices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of devices in the tree of groups; the root has no parent.
 */
public class DeviceGroup implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		id;
	private final String		label;
	private final String		parentId;
	private final List<String>	deviceIds			= new ArrayList<String>();

	public DeviceGroup(String id, String label, String parentId) {
		this.id = id;
		this.label = label;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getParentId() {
		return parentId;
	}

	/**
	 * @return the ids of the devices directly in this group (live list)
	 */
	public List<String> getDeviceIds() {
		return deviceIds;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DeviceGroup && id.equals(((DeviceGroup) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return label;
	}
}
