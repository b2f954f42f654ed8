/* Replacement for the outside surveillance library: written from its callers in this project. */
package com.netbotz.surveillance.model;

import java.io.Serializable;

import com.netbotz.camera.CameraCapabilities;
import com.netbotz.camera.SurveillanceCameraSettings;

/**
 * A camera the server knows, by its unique id, on its surveillance device, with its settings and what
 * it can do.
 */
public class SurveillanceCamera implements Serializable {

	private static final long			serialVersionUID	= 1L;

	private final String				uid;
	private final String				label;
	private final SurveillanceDevice	surveillanceDevice;
	private final CameraCapabilities	capabilities;
	private SurveillanceCameraSettings	settings;

	/**
	 * Makes the camera the device's camera.
	 */
	public SurveillanceCamera(String uid, String label, SurveillanceDevice surveillanceDevice,
			SurveillanceCameraSettings settings, CameraCapabilities capabilities) {
		this.uid = uid;
		this.label = label;
		this.surveillanceDevice = surveillanceDevice;
		this.settings = settings;
		this.capabilities = capabilities;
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

	/**
	 * @return the settings, null when the server could not read them from the camera
	 */
	public SurveillanceCameraSettings getSurveillanceCameraSettings() {
		return settings;
	}

	public void setSurveillanceCameraSettings(SurveillanceCameraSettings settings) {
		this.settings = settings;
	}

	public CameraCapabilities getCapabilities() {
		return capabilities;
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
