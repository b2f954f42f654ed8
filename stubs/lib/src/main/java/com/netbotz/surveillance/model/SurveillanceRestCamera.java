/* Replacement for the outside surveillance library: written from its callers in this project. */
package com.netbotz.surveillance.model;

import com.netbotz.camera.CameraCapabilities;
import com.netbotz.camera.SurveillanceCameraSettings;

/**
 * The camera of a REST surveillance device.
 */
public class SurveillanceRestCamera extends SurveillanceCamera {

	private static final long	serialVersionUID	= 1L;

	public SurveillanceRestCamera(String uid, String label, SurveillanceRestDevice surveillanceDevice,
			SurveillanceCameraSettings settings, CameraCapabilities capabilities) {
		super(uid, label, surveillanceDevice, settings, capabilities);
	}
}
