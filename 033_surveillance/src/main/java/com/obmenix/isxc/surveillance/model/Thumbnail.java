/*
 * Wraps one camera so that a view can show it as a thumbnail entry.
 */
package com.obmenix.isxc.surveillance.model;

import com.netbotz.surveillance.model.SurveillanceCamera;

/**
 * The latest picture of a camera, as a view of the cameras shows it.
 */
public class Thumbnail {

	private final SurveillanceCamera	camera;

	public Thumbnail(SurveillanceCamera camera) {
		this.camera = camera;
	}

	public SurveillanceCamera getSurveillanceCamera() {
		return camera;
	}
}
