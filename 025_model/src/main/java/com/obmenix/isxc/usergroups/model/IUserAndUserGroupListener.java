/*
 * Callbacks told of an added, removed or updated user or group.
 */
package com.obmenix.isxc.usergroups.model;

public interface IUserAndUserGroupListener {
    void userOrGroupAdded(Object object);
    
    void userOrGroupRemoved(Object object);
    
    void userOrGroupUpdated(Object object);
}
