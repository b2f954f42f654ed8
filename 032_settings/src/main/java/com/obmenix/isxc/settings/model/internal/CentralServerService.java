/*
 * Carries out the server commands by sending each one as its own request to the logged-in server.
 * Reboot and shutdown share send, which only logs when the request fails. The time zone query logs
 * a failure and then returns whatever the requester holds.
 */
package com.obmenix.isxc.settings.model.internal;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.settings.model.internal.requesters.ServerCommandRequester;
import com.obmenix.isxc.settings.model.internal.requesters.TimeZoneConfigRequester;
import com.obmenix.isxc.settings.model.server.ICentralServerService;
import com.obmenix.isxc.settings.model.timesettings.TimeZoneConfig;

/**
 * Sends the server commands as requests to the server.
 */
public class CentralServerService implements ICentralServerService {

	@Override
	public void rebootServer() {
		// The command path is all the request carries; no reply is read.
		send("/nbc/compress/server/reboot");
	}

	@Override
	public void shutdownServer() {
		send("/nbc/compress/server/shutdown");
	}

	@Override
	public TimeZoneConfig getTimeZoneConfiguration() {
		TimeZoneConfigRequester req = new TimeZoneConfigRequester();
		req.run();
		if (!req.isSuccess()) {
			Logger.getInstance().logError("Reading the server's time zone failed", req.getProblem());
		}
		// After a failed request the requester never read a reply, so its configuration is still
		// null, and that null goes back to the caller.
		return req.getTimeZoneConfig();
	}

	private void send(String path) {
		ServerCommandRequester req = new ServerCommandRequester(path);
		req.run();
		if (!req.isSuccess()) {
			// A failed command is logged with its path and is not thrown, so the caller does not
			// learn of the failure.
			Logger.getInstance().logError("Server command failed: " + path, req.getProblem());
		}
	}
}
