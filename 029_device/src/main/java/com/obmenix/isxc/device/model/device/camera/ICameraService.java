/*
 * Gives the cameras loaded from the server, either every one of them or only those attached to a
 * given set of surveillance devices.
 */
package com.obmenix.isxc.device.model.device.camera;

import java.util.Collection;

import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.isxc.services.IStartupService;

/**
 * The cameras of the server.
 */
public interface ICameraService extends IStartupService {

	Collection<SurveillanceCamera> getCameras();

	/**
	 * @return the cameras on the devices
	 */
	Collection<SurveillanceCamera> getCameras(Collection<SurveillanceDevice> devices);
}
