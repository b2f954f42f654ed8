package com.obmenix.isxc.settings.model.internal;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.settings.model.internal.requesters.ServerCommandRequester;
import com.obmenix.isxc.settings.model.server.ICentralServerService;

/**
 * Sends the server commands as requests to the server.
 */
public class CentralServerService implements ICentralServerService {

	@Override
	public void rebootServer() {
		send("/nbc/compress/server/reboot");
	}

	@Override
	public void shutdownServer() {
		send("/nbc/compress/server/shutdown");
	}

	private void send(String path) {
		ServerCommandRequester req = new ServerCommandRequester(path);
		req.run();
		if (!req.isSuccess()) {
			Logger.getInstance().logError("Server command failed: " + path, req.getProblem());
		}
	}
}
