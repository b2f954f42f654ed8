/*
 * Stores new global authentication settings on the server by sending them as XML. It is the write
 * counterpart of GetGlobalAuthConfigRequester and reads no reply of its own.
 */
package com.obmenix.isxc.usergroups.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.usergroup.GlobalAuthConfig;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

/**
 * Server Requester to set the User Groups Global Authentication Configuration Settings
 */
public class SetGlobalAuthConfigRequester extends AbstractXmlServerRequester {

	private final GlobalAuthConfig globalAuthConfig;
	
	public SetGlobalAuthConfigRequester(Host host, GlobalAuthConfig globalAuthConfig) {
		super(host, "/nbc/compress/remoteauth/setGlobalAuthConfig");
		this.globalAuthConfig = globalAuthConfig;
	}
	
	@Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        // Unlike most requesters here, the superclass hints are applied first, and this parameter
        // is added to whatever object they return.
        HttpHints httpHints = super.decorateHttpHints(hints);
        httpHints.addParameter("globalAuthConfig", objectToXml(globalAuthConfig));
        return httpHints;
    }
}
