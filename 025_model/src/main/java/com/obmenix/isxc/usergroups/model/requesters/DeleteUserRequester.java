/*
 * Asks the server to delete one user by user name, sent as the username parameter. The host is
 * taken from the ServerConnectionData singleton at construction.
 */
package com.obmenix.isxc.usergroups.model.requesters;

import com.obmenix.isxc.login.ServerConnectionData;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.request.AbstractServerRequester;

import java.io.IOException;

/**
 * Server requester to delete a user.
 */
public class DeleteUserRequester extends AbstractServerRequester {

    private final String username;
    
    public DeleteUserRequester(String username) {
        super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/usergroup/deleteUser");
        this.username = username;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        hints.addParameter("username", username);
        return hints;
    }

    /**
     * Empty: the reply is not read, so this class keeps no result to inspect.
     */
    @Override
    protected void handleHttpResult(HttpResult result) throws IOException {}

}
