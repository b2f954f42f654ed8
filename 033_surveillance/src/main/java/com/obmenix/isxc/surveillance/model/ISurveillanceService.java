package com.obmenix.isxc.surveillance.model;

import java.util.Collection;

import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.util.Pair;

/**
 * The surveillance settings of the server's cameras and its camera licences.
 */
public interface ISurveillanceService {

	/**
	 * Sends the settings of each camera to the server, which keeps them.
	 */
	void setCameraSettings(Collection<Pair<SurveillanceCamera, SurveillanceCameraSettings>> camerasAndSettings);

	/**
	 * Gives the cameras the settings the server now holds for them.
	 */
	void updateSurveillanceCameras(Collection<SurveillanceCamera> cameras);

	/**
	 * @return how many camera licences the server has that no camera holds
	 */
	int getNumberOfAvailableLicenses();
}
