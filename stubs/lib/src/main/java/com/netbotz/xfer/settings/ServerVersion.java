/* Replacement for the outside server model library: written from its callers in this project. */
package com.netbotz.xfer.settings;

import java.io.Serializable;

/**
 * The server's version and the MAC address that identifies it.
 */
public class ServerVersion implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		version;
	private final String		macAddress;

	public ServerVersion(String version, String macAddress) {
		this.version = version;
		this.macAddress = macAddress;
	}


	public String getMacAddress() {
		return macAddress;
	}
}
