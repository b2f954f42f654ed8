/*
 * Asks the server to delete the authentication server with the given numeric id, which is sent as
 * the serverId parameter.
 */
package com.obmenix.isxc.usergroups.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.request.AbstractServerRequester;

import java.io.IOException;

/**
 * Server requester to delete an Authentication Server
 */
public class AuthServerDeleteRequester extends AbstractServerRequester {
	
	private final int serverId;
	
	public AuthServerDeleteRequester(int serverId, Host host) {
		super(host, "/nbc/compress/remoteauth/delete");
		this.serverId = serverId;
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints.addParameter("serverId", serverId);
        return hints;
    }

	/**
	 * Empty: nothing is read from the reply, so this class exposes no result of its own.
	 */
	@Override
	protected void handleHttpResult(HttpResult result) throws IOException {
	}

}
