/*
 * Saves edits to an existing user by sending the IUser as XML in a user parameter. Unlike the
 * group requesters, it sends no isNew flag, because new and edited users use separate paths.
 */
package com.obmenix.isxc.usergroups.model.requesters;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.usergroup.IUser;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

/**
 * Server requester to edit a user.
 */
public class SaveUserRequester extends AbstractXmlServerRequester {

    private final IUser user;
    
    public SaveUserRequester(IUser user) {
        super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/usergroup/saveUser", false);
        this.user = user;
    }
    
    /**
     * Returns the constructor's object; no reply is read back into it.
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
