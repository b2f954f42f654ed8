/*
 * Asks the server to end one login session, identified by session id, client type, user name and
 * client address, and keeps the server's boolean answer. The four values are fixed at construction
 * and sent as request parameters in decorateHttpHints. The reply is read in handleXmlResult, so
 * getResult means something only after that reply has been handled.
 */
package com.obmenix.isxc.usergroups.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.usergroup.LoginListData;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A server requester to terminate a session.
 */
public class TerminateSessionRequester extends AbstractXmlServerRequester {
    /**
     * Stays false unless the reply's first object is a Boolean, so a missing or unexpected reply
     * reads as not terminated.
     */
    private boolean result;

    private final String sessionId;
    private final LoginListData.ClientType clientType;
    private final String username;
    private final String clientIpAddress;

    public TerminateSessionRequester(Host host, String sessionId, LoginListData.ClientType clientType, String username, String clientIpAddress) {
        super(host, "/nbc/compress/session/terminateSession");
        this.sessionId = sessionId;
        this.clientType = clientType;
        this.username = username;
        this.clientIpAddress = clientIpAddress;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        hints.addParameter("sessionId", sessionId);
        // Sent as the enum constant's name; a null clientType throws NullPointerException here.
        hints.addParameter("clientType", clientType.name());
        hints.addParameter("username", username);
        hints.addParameter("clientIpAddress", clientIpAddress);
        // Whatever the superclass adds is applied after these four parameters.
        return super.decorateHttpHints(hints);
    }
    
    @SuppressWarnings("unchecked")
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        Object object = input.readObject();
        if(object instanceof Boolean){
            result = (Boolean) object;
        }
    }

    public boolean getResult() {
        return result;
    }

}
