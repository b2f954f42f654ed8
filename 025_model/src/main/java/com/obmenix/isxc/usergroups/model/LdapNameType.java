/*
 * Mutable pair tying a directory name to its kind; the nested Type constants also key the
 * service's map of selected entries.
 */
package com.obmenix.isxc.usergroups.model;

import javax.naming.ldap.LdapName;

public class LdapNameType {
    LdapName ldapName;
    /**
     * Typed as Enum<Type>, so any Type constant or null fits; neither field is checked.
     */
    Enum<Type> type;

    public enum Type {
        users,
        groups,
        OTHER
    };

    public LdapNameType(LdapName ldapName, Enum<Type> type) {
        this.ldapName = ldapName;
        this.type = type;
    }

    public LdapName getLdapName() {
        return ldapName;
    }

    public void setLdapName(LdapName ldapName) {
        this.ldapName = ldapName;
    }

    public Enum<Type> getType() {
        return type;
    }

    public void setType(Enum<Type> type) {
        this.type = type;
    }
}
