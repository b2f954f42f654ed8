/* Replacement for the outside camera library: written from its callers in this project. */
package com.netbotz.camera;

import java.io.Serializable;

/**
 * What a camera can do: its resolutions with the rates it captures at in each, audio, SSL.
 */
public class CameraCapabilities implements Serializable {

	private static final long			serialVersionUID	= 1L;

	private CameraMode[]				modes;
	/** the rates of each mode, in the order of the modes */
	private CameraRate[][]				rates;
	private boolean						audio;
	private boolean						ssl;
	private SurveillanceCapabilities	surveillanceCapabilities;

	public CameraMode[] getModes() {
		return modes;
	}

	/**
	 * @return the rates the camera captures at in the mode, none for a mode it does not have
	 */
	public CameraRate[] getSurveillanceRates(CameraMode mode) {
		for (int i = 0; i < modes.length; i++) {
			if (modes[i].equals(mode)) {
				return rates[i];
			}
		}
		return new CameraRate[0];
	}

	public boolean isAudio() {
		return audio;
	}

	public boolean isSSL() {
		return ssl;
	}

	public SurveillanceCapabilities getSurveillanceCapabilities() {
		return surveillanceCapabilities;
	}
}
