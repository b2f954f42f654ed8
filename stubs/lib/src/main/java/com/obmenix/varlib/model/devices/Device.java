/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.devices;

import java.io.Serializable;

/**
 * A monitored device; a pod has the device it hangs on as its parent.
 */
public class Device implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		id;
	private final String		label;
	private final String		type;
	private final String		parentId;
	private boolean				maintenanceMode;

	/**
	 * @param parentId the id of the device a pod is attached to, null for a top-level device
	 */
	public Device(String id, String label, String type, String parentId) {
		this.id = id;
		this.label = label;
		this.type = type;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	public String getParentId() {
		return parentId;
	}

	public boolean getMaintenanceMode() {
		return maintenanceMode;
	}

	public void setMaintenanceMode(boolean maintenanceMode) {
		this.maintenanceMode = maintenanceMode;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Device && id.equals(((Device) obj).id);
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
