/*
 * Fetches the camera list from the server once at startup and answers every query from that
 * snapshot; unloadModel empties it so a later load starts fresh.
 */
package com.obmenix.isxc.device.model.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.model.internal.requesters.ListRequester;
import com.obmenix.isxc.services.AbstractStartupService;

/**
 * Loads the server's cameras.
 */
public class CameraService extends AbstractStartupService implements ICameraService {

	/**
	 * Copy-on-write, so readers on other threads can iterate while the list is filled or cleared.
	 */
	private final List<SurveillanceCamera>	cameras	= new CopyOnWriteArrayList<SurveillanceCamera>();

	@Override
	public String getTaskMessage() {
		return "Loading cameras...";
	}

	@Override
	public boolean loadModel() {
		ListRequester<SurveillanceCamera> req = new ListRequester<SurveillanceCamera>(ListRequester.CAMERAS);
		// A failed request leaves the list as it was and reports this startup step as failed.
		if (!req.run()) {
			return false;
		}
		cameras.addAll(req.getResult());
		return true;
	}

	@Override
	public void unloadModel() {
		cameras.clear();
	}

	@Override
	public Collection<SurveillanceCamera> getCameras() {
		// Callers get a copy, so changing it never touches the service's list.
		return new ArrayList<SurveillanceCamera>(cameras);
	}

	@Override
	public Collection<SurveillanceCamera> getCameras(Collection<SurveillanceDevice> devices) {
		Collection<SurveillanceCamera> result = new ArrayList<SurveillanceCamera>();
		for (SurveillanceCamera camera : cameras) {
			// A camera counts when its surveillance device is among the given ones; an empty
			// collection gives an empty result.
			if (devices.contains(camera.getSurveillanceDevice())) {
				result.add(camera);
			}
		}
		return result;
	}
}
