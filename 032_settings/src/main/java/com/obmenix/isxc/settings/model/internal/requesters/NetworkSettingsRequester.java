/*
 * Asks the logged-in server for its private network and keeps the network address and the prefix
 * length that it sends back.
 */
package com.obmenix.isxc.settings.model.internal.requesters;

import java.io.IOException;
import java.io.ObjectInputStream;

import com.netbotz.request.AbstractXmlServerRequester;
import com.obmenix.isxc.login.ServerConnectionData;

/**
 * Reads the logged-in server's private network: its address (null when it has none) and prefix length.
 */
public class NetworkSettingsRequester extends AbstractXmlServerRequester {

	/**
	 * The network address in dotted form; it stays null before a reply and when the server has no
	 * private network.
	 */
	private String	privateNetwork;
	/**
	 * The prefix length as a number of leading bits, 0 until a reply is read.
	 */
	private int		privatePrefix;

	public NetworkSettingsRequester() {
		super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/network/getSettings");
	}

	@Override
	protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
		privateNetwork = (String) inputStream.readObject();
		// The two values must be read in the order the server writes them: the address first, then
		// the prefix as an Integer.
		privatePrefix = (Integer) inputStream.readObject();
	}

	public String getPrivateNetwork() {
		return privateNetwork;
	}

	public int getPrivatePrefix() {
		return privatePrefix;
	}
}
