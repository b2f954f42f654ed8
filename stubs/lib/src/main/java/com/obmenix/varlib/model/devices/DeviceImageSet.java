/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.devices;

import java.io.Serializable;

/**
 * A set of images (small and large) that devices can be shown with, e.g. that of a UPS.
 */
public class DeviceImageSet implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		id;
	private final String		label;

	public DeviceImageSet(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DeviceImageSet && id.equals(((DeviceImageSet) obj).id);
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
