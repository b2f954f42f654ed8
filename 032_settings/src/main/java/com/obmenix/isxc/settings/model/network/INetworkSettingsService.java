package com.obmenix.isxc.settings.model.network;

/**
 * The network settings of the central server the client is logged in to.
 */
public interface INetworkSettingsService {

	/**
	 * @return whether the IPv4 address is on the server's private network, where the server reaches the
	 *         appliances through its second interface; false when it has none
	 */
	boolean isOnPrivateNetwork(String ipAddress);
}
