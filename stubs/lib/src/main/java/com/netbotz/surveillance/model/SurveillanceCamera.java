/* Replacement for the outside surveillance library: written from its callers in this project. */
package com.netbotz.surveillance.model;

import java.io.Serializable;

/**
 * A camera the server knows, by its unique id, on its surveillance device.
 */
public class SurveillanceCamera implements Serializable {

	private static final long			serialVersionUID	= 1L;

	private final String				uid;
	private final String				label;
	private final SurveillanceDevice	surveillanceDevice;

	/**
	 * Makes the camera the device's camera.
	 */
	public SurveillanceCamera(String uid, String label, SurveillanceDevice surveillanceDevice) {
		this.uid = uid;
		this.label = label;
		this.surveillanceDevice = surveillanceDevice;
		surveillanceDevice.setCamera(this);
	}

	public String getUid() {
		return uid;
	}

	public String getLabel() {
		return label;
	}

	public SurveillanceDevice getSurveillanceDevice() {
		return surveillanceDevice;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SurveillanceCamera && uid.equals(((SurveillanceCamera) obj).uid);
	}

	@Override
	public int hashCode() {
		return uid.hashCode();
	}

	@Override
	public String toString() {
		return label;
	}
}
