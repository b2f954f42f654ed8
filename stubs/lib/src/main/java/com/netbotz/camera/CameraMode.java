/* Replacement for the outside camera library: written from its callers in this project. */
package com.netbotz.camera;

import java.io.Serializable;

/**
 * A resolution a camera captures at, by its label ("640x480").
 */
public class CameraMode implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		label;

	public CameraMode(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CameraMode && label.equals(((CameraMode) obj).label);
	}

	@Override
	public int hashCode() {
		return label.hashCode();
	}
}
