/*
 * Same bundle-based display lookup as the other role handler, with the role family fixed as the
 * literal ROLE_SMA.
 */
package com.obmenix.isxc.usergroups.model;

import com.obmenix.isxc.permissions.model.IRoleHandler;

public class SMARoleHandler implements IRoleHandler {

    public String getDisplayString(String notADisplayString) {
        return DirectResourceBundle.getStringDirect(notADisplayString);
    }

    public String getRoleFamily() {
        return "ROLE_SMA";
    }

}
