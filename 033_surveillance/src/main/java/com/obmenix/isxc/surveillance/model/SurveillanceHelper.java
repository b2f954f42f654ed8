/*
 * Converts a camera's settings into the units the surveillance dialogs show.
 */
package com.obmenix.isxc.surveillance.model;

import com.netbotz.surveillance.model.SurveillanceCamera;

/**
 * Values of cameras as the surveillance dialogs show them.
 */
public final class SurveillanceHelper {

	private SurveillanceHelper() {
	}

	/**
	 * @return how long, in whole seconds, the camera captures thumbnails without a viewer
	 */
	public static int getIdleTimeoutInSeconds(SurveillanceCamera camera) {
		// The timeout is held in milliseconds, and integer division drops the remainder: 2500
		// becomes 2.
		return camera.getSurveillanceCameraSettings().getIdleTimeout() / 1000;
	}
}
