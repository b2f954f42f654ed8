/*
 * Role handler whose display text comes from the shared bundle lookup, empty for unknown keys, and
 * whose family is that of ROLE_NBC_ADMIN.
 */
package com.obmenix.isxc.usergroups.model;

import com.obmenix.isxc.permissions.model.IRoleHandler;
import com.obmenix.varlib.model.security.Role;

public class NBCRoleHandler implements IRoleHandler {

    public String getDisplayString(String notADisplayString) {
        return DirectResourceBundle.getStringDirect(notADisplayString);
    }

    public String getRoleFamily() {
        return Role.ROLE_NBC_ADMIN.getFamily();
    }
}
