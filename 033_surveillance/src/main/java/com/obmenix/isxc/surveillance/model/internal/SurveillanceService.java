/*
 * Sends the surveillance requests to the logged-in server through SurveillanceRequester. Writing
 * settings sends the list of camera and settings pairs. Reading settings sends the camera uids and
 * hands the answers back to the cameras by position. Every request goes through run, which logs a
 * failure, so none of these methods throws because a request failed.
 */
package com.obmenix.isxc.surveillance.model.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.util.Pair;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.internal.requesters.SurveillanceRequester;

/**
 * Reads and writes the cameras' settings and asks for the licences on the logged-in server.
 */
public class SurveillanceService implements ISurveillanceService {

	@Override
	public void setCameraSettings(Collection<Pair<SurveillanceCamera, SurveillanceCameraSettings>> camerasAndSettings) {
		// The pairs are copied into an ArrayList so that they can be sent as one XML parameter; no
		// reply is read.
		run(new SurveillanceRequester("/nbc/compress/surveillance/setCameraSettings", "settings",
				new ArrayList<Pair<SurveillanceCamera, SurveillanceCameraSettings>>(camerasAndSettings), false));
	}

	@Override
	public void updateSurveillanceCameras(Collection<SurveillanceCamera> cameras) {
		// A fixed order is needed because the reply is matched to the cameras by index, not by
		// uid.
		List<SurveillanceCamera> ordered = new ArrayList<SurveillanceCamera>(cameras);
		ArrayList<String> uids = new ArrayList<String>();
		ordered.forEach(camera -> uids.add(camera.getUid()));
		SurveillanceRequester req = new SurveillanceRequester("/nbc/compress/surveillance/getCameraSettings", "uids", uids,
				true);
		if (run(req)) {
			List<?> settings = (List<?>) req.getResult();
			for (int i = 0; i < ordered.size(); i++) {
				// The i-th setting goes to the i-th camera, so this needs the server to return one
				// setting per uid, in the same order.
				ordered.get(i).setSurveillanceCameraSettings((SurveillanceCameraSettings) settings.get(i));
			}
		}
	}

	@Override
	public int getNumberOfAvailableLicenses() {
		SurveillanceRequester req = new SurveillanceRequester("/nbc/compress/surveillance/getAvailableLicenses", null,
				null, true);
		// A failed request reports 0 available licences.
		return run(req) ? (Integer) req.getResult() : 0;
	}

	private static boolean run(SurveillanceRequester req) {
		// Failures are logged here so that callers only need the success flag.
		if (!req.run()) {
			Logger.getInstance().logError("Surveillance request failed", req.getProblem());
		}
		return req.isSuccess();
	}
}
