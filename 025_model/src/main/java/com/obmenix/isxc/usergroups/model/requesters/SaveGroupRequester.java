/*
 * Saves edits to an existing group by sending it as XML with isNew set to false. Apart from the
 * path and that flag, it matches NewGroupRequester.
 */
package com.obmenix.isxc.usergroups.model.requesters;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.usergroup.Group;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

/**
 * Server requester to edit a group.
 */
public class SaveGroupRequester extends AbstractXmlServerRequester {

    private final Group group;
    
    public SaveGroupRequester(Group group) {
        super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/usergroup/saveGroup", false);
        this.group = group;
    }
    
    public Group getGroup() {
        return group;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        hints.addParameter("group", objectToXml(group));
        // False marks an update; NewGroupRequester sends true in the same parameter.
        hints.addParameter("isNew", objectToXml(false));
        return hints;
    }
    
}
