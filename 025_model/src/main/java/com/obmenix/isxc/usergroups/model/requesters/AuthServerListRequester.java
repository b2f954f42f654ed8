/*
 * Fetches the configurations of all known authentication servers. When the reply's single object
 * is a List, it becomes the list that getConfigs returns.
 */
package com.obmenix.isxc.usergroups.model.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.usergroup.AuthServerConfig;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Server requester to get the list of known Authentication Servers.
 */
public class AuthServerListRequester extends AbstractXmlServerRequester {
	
    /**
     * Starts empty and is replaced only by a List object, so a null reply or a reply of another
     * type leaves it empty.
     */
    List<AuthServerConfig> configs = new ArrayList<AuthServerConfig>();

    public AuthServerListRequester(Host host){
        super(host, "/nbc/compress/remoteauth/listServers");
    }
    
    @SuppressWarnings("unchecked")
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        Object object = input.readObject();
        if(object instanceof List){
        	configs = (List<AuthServerConfig>) object;
        }
    }

    public List<AuthServerConfig> getConfigs(){
        return configs;
    }

}
