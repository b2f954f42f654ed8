/*
 * Asks the server to delete a group by name. The host always comes from the ServerConnectionData
 * singleton rather than being passed in.
 */
package com.obmenix.isxc.usergroups.model.requesters;

import com.obmenix.isxc.login.ServerConnectionData;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.request.AbstractServerRequester;

import java.io.IOException;

/**
 * Server requester to delete a group.
 */
public class DeleteGroupRequester extends AbstractServerRequester {

    private final String groupName;
    
    public DeleteGroupRequester(String groupName) {
        // The host is read once here, so a requester built before the connection changes keeps the
        // old host.
        super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/usergroup/deleteGroup");
        this.groupName = groupName;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        hints.addParameter("group", groupName);
        return hints;
    }

    @Override
    protected void handleHttpResult(HttpResult result) throws IOException {}

}
