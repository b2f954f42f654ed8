/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.devices;

import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.util.HostImpl;

/**
 * An appliance: a device on the network, with its own address, that the pods hang on. The central
 * server itself is one too.
 */
public class Bot extends Device {

	private static final long	serialVersionUID	= 1L;
	private static final int	HTTP_PORT			= 80;

	private String				ipAddress;
	private String				hostname;
	private String				macAddress;

	public Bot(String id, String label, String type) {
		super(id, label, type, null);
	}

	/**
	 * @return the appliance's address, to send requests to
	 */
	public Host getHost() {
		return new HostImpl(ipAddress, hostname, HTTP_PORT, false, ipAddress != null, getId());
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}
}
