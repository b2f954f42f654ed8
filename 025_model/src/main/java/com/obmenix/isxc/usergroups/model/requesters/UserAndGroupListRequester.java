/*
 * Fetches all users and groups from the server, optionally including remote ones. The choice is
 * sent as 1 or 0 in the remote parameter. The reply is read as two objects in order: the user list
 * first, then the group list.
 */
package com.obmenix.isxc.usergroups.model.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.usergroup.Group;
import com.obmenix.varlib.model.usergroup.User;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Server requester to get the user and group list from Compress.
 */
public class UserAndGroupListRequester extends AbstractXmlServerRequester {

    /**
     * Both lists start empty, so the getters return empty lists rather than null when no reply was
     * handled or the input was null.
     */
    private List<Group> groups = new ArrayList<Group>();
    private List<User> users = new ArrayList<User>();

    private final int remote;
    public UserAndGroupListRequester(Host host, boolean includeRemote) {
        super(host, "/nbc/compress/usergroup/listUsersAndGroups");
        if(includeRemote) {
            remote = 1;
        } else {
            remote = 0;
        }
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        hints.addParameter("remote", remote);
        return hints;
    }

    @SuppressWarnings("unchecked")
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        if(input != null) {
            // The read order must match the order in which the server writes the lists. The casts
            // are unchecked, so only a non-List object fails here, with ClassCastException.
            users = (List<User>)input.readObject();
            groups = (List<Group>)input.readObject();
        }
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<User> getUsers() {
        return users;
    }

}
