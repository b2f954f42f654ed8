/*
 * Fetches the list of currently logged-in users from the server. The list arrives as one
 * serialized object in the reply and is kept for getLoginList to return.
 */
package com.obmenix.isxc.usergroups.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.usergroup.LoginListData;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A server requester to get the user login/session list.
 */
public class UserLoginListRequester extends AbstractXmlServerRequester {
    /**
     * Starts empty, so callers get an empty list rather than null when no reply was handled or the
     * reply was not a List.
     */
    List<LoginListData> loginList = new ArrayList<LoginListData>();

    public UserLoginListRequester(Host host){
        super(host, "/nbc/compress/session/listLoggedInUsers");
    }
    
    @SuppressWarnings("unchecked")
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        Object object = input.readObject();
        if(object instanceof List){
            // Unchecked cast: element types are not verified here, so a wrong element type fails
            // only when an element is used.
            loginList = (List<LoginListData>) object;
        }
    }

    public List<LoginListData> getLoginList(){
        return loginList;
    }
    
}
