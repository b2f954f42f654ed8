/* Replacement for the outside surveillance library: written from its callers in this project. */
package com.netbotz.surveillance.model;

import java.io.Serializable;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Pod;

/**
 * Where a camera sits: the pod that carries it and the appliance that pod hangs on.
 */
public class SurveillanceDevice implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final Bot			bot;
	private final Pod			pod;
	private SurveillanceCamera	camera;

	public SurveillanceDevice(Bot bot, Pod pod) {
		this.bot = bot;
		this.pod = pod;
	}

	public Bot getBot() {
		return bot;
	}

	public Pod getPod() {
		return pod;
	}

	public SurveillanceCamera getCamera() {
		return camera;
	}

	void setCamera(SurveillanceCamera camera) {
		this.camera = camera;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SurveillanceDevice && pod.equals(((SurveillanceDevice) obj).pod);
	}

	@Override
	public int hashCode() {
		return pod.hashCode();
	}
}
