/*
 * Fetches the global authentication settings; the reply's single object is stored and returned by
 * getGlobalAuthConfig.
 */
package com.obmenix.isxc.usergroups.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.usergroup.GlobalAuthConfig;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Server Requester to get the User Groups Global Authentication Configuration Settings
 */
public class GetGlobalAuthConfigRequester extends AbstractXmlServerRequester {

	private GlobalAuthConfig globalAuthConfig;
	
		
	public GetGlobalAuthConfigRequester(Host host) {
		super(host, "/nbc/compress/remoteauth/getGlobalAuthConfig");
	}
	
	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		// Unlike the list requesters, there is no type check here: an object of another type
		// throws ClassCastException, while a null reply leaves the field null.
		globalAuthConfig = (GlobalAuthConfig) input.readObject();
	}
	
	/**
	 * Returns null until handleXmlResult has stored a reply.
	 */
	public GlobalAuthConfig getGlobalAuthConfig() {
		return globalAuthConfig;
	}

}
