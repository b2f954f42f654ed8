/*
 * Sends one command, named by its request path, to the logged-in server without reading any reply.
 */
package com.obmenix.isxc.settings.model.internal.requesters;

import com.netbotz.request.AbstractXmlServerRequester;
import com.obmenix.isxc.login.ServerConnectionData;

/**
 * Sends a command without parameters to the logged-in server; its answer carries nothing.
 */
public class ServerCommandRequester extends AbstractXmlServerRequester {

	public ServerCommandRequester(String path) {
		// The false third argument is passed to the base requester.
		super(ServerConnectionData.getInstance().getHost(), path, false);
	}
}
