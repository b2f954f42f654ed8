/*
 * Fetches the server's permission and role sets from the host in ServerConnectionData and brings
 * the local Permission and Role state in line with them. handleXmlResult reads two serialized
 * sets, passes every permission name to Permission.createPermission, copies roles whose names are
 * not known locally, and then unlicenses locally licensed roles the server no longer sends.
 */
package com.obmenix.isxc.permissions.model.internal.requesters;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.security.Role;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Set;

public class LoadRolesRequester extends AbstractXmlServerRequester {
    private static final String SERVLET_PATH = "/nbc/compress/security/loadRoles";
    private Set<Permission> allPerms;
    private Set<Role> allRoles;
    
    public LoadRolesRequester() {
        super(ServerConnectionData.getInstance().getHost(), SERVLET_PATH);
    }

    protected void handleXmlResult(ObjectInputStream input) 
            throws ClassNotFoundException, IOException 
    {
        // The stream must hold the permission set first and the role set second, because the reads
        // follow that order.
        this.allPerms = (Set<Permission>)input.readObject();
        this.allRoles = (Set<Role>)input.readObject();
        
        // check if any of the permissions contains new functionality (the 
        // permission doesn't exist in the app, yet)
        for (Permission p : allPerms) {
            Permission.createPermission(p.getName());
        }

        // check if any of the roles are newly defined
        for (Role r : allRoles) {
            if (!Role.exists(r.getName())) {
                Role.replicateRole(r);
            }
        }
        
        // set to 'not licensed' those roles which are no longer here
        Set<Role> allLicensed = Role.allLicensedRoles();
        // Removal relies on Role equality; for example, licensed {A, B} and server {A} leave {B},
        // so B is unlicensed.
        allLicensed.removeAll(allRoles);
        for (Role r : allLicensed) {
            r.setLicensed(false);
        }
    }
}
