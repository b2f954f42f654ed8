/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.devices;

import java.util.LinkedHashSet;
import java.util.Set;

import com.obmenix.varlib.impl.PersistentImpl;

/**
 * A group of devices in the tree of groups; the root has no parent. The unassigned group is the one
 * the server keeps for devices put in no other group.
 */
public class DeviceGroup extends PersistentImpl {

	private static final long	serialVersionUID	= 1L;

	private final String		label;
	private final String		parentId;
	private final Set<String>	deviceIds			= new LinkedHashSet<String>();
	private boolean				unassigned;
	private Severity			severity			= Severity.NONE;

	public DeviceGroup(String id, String label, String parentId) {
		super(id);
		this.label = label;
		this.parentId = parentId;
	}

	public String getLabel() {
		return label;
	}

	public String getParentId() {
		return parentId;
	}

	public boolean isRoot() {
		return parentId == null;
	}

	public boolean isUnassigned() {
		return unassigned;
	}

	/**
	 * @return the ids of the devices directly in this group (live set)
	 */
	public Set<String> getDeviceIds() {
		return deviceIds;
	}

	/**
	 * @return the worst state of the devices in the group
	 */
	public Severity getSeverity() {
		return severity;
	}

	public void setSeverity(Severity severity) {
		this.severity = severity;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DeviceGroup && getId().equals(((DeviceGroup) obj).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public String toString() {
		return label;
	}
}
