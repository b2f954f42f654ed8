/*
 * Decides whether an IPv4 address is on the server's private network by comparing network bits.
 * The network's address and prefix length are fetched anew for every question.
 */
package com.obmenix.isxc.settings.model.internal;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.settings.model.internal.requesters.NetworkSettingsRequester;
import com.obmenix.isxc.settings.model.network.INetworkSettingsService;

/**
 * Reads the server's private network from the server on each question.
 */
public class NetworkSettingsService implements INetworkSettingsService {

	@Override
	public boolean isOnPrivateNetwork(String ipAddress) {
		NetworkSettingsRequester req = new NetworkSettingsRequester();
		if (!req.run()) {
			Logger.getInstance().logError("Reading the network settings failed", req.getProblem());
			// A failed request counts as "not private".
			return false;
		}
		if (req.getPrivateNetwork() == null || ipAddress == null) {
			return false;
		}
		// In Java a shift by 32 is a shift by 0, so -1 << 32 would keep every bit; prefix 0 needs
		// its own mask of 0, under which every address matches. A prefix of 24 gives -1 << 8, and
		// two addresses then match when their first three parts agree.
		int mask = req.getPrivatePrefix() == 0 ? 0 : -1 << (32 - req.getPrivatePrefix());
		return (toInt(ipAddress) & mask) == (toInt(req.getPrivateNetwork()) & mask);
	}

	private static int toInt(String ipAddress) {
		int value = 0;
		for (String part : ipAddress.split("\\.")) {
			// Each dotted part is shifted into the low byte, so after four parts the first one
			// fills the top byte. A first part above 127 makes the int negative, which the bitwise
			// comparison handles.
			value = (value << 8) | Integer.parseInt(part);
		}
		return value;
	}
}
