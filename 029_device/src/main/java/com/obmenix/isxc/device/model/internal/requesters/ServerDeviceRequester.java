/*
 * Fetches the Bot describing the server itself; getServer returns null until a response has been
 * read.
 */
package com.obmenix.isxc.device.model.internal.requesters;

import java.io.IOException;
import java.io.ObjectInputStream;

import com.netbotz.request.AbstractXmlServerRequester;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.devices.Bot;

/**
 * Reads the logged-in server's own appliance.
 */
public class ServerDeviceRequester extends AbstractXmlServerRequester {

	private Bot	server;

	public ServerDeviceRequester() {
		super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/device/server");
	}

	@Override
	protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
		// A response object that is not a Bot fails here with ClassCastException.
		server = (Bot) inputStream.readObject();
	}

	public Bot getServer() {
		return server;
	}
}
