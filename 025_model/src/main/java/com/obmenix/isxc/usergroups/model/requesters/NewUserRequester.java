/*
 * Creates a user on the server by sending the IUser as XML in a single user parameter. The host
 * comes from the ServerConnectionData singleton.
 */
package com.obmenix.isxc.usergroups.model.requesters;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.usergroup.IUser;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

/**
 * Server requester to create a user.
 */
public class NewUserRequester extends AbstractXmlServerRequester {

    private final IUser user;
    
    public NewUserRequester(IUser user) {
        super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/usergroup/newUser", false);
        this.user = user;
    }
    
    /**
     * Returns the object given to the constructor; no server reply is read back into it.
     */
    public IUser getUser() {
        return user;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        hints.addParameter("user", objectToXml(user));
        return hints;
    }
    
}
