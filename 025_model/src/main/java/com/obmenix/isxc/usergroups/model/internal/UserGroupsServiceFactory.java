/*
 * A request for IUserAndUserGroupsService gets a new UserAndUserGroupsService instance, and any
 * other interface gets null.
 */
package com.obmenix.isxc.usergroups.model.internal;

import com.obmenix.isxc.usergroups.model.IUserAndUserGroupsService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class UserGroupsServiceFactory extends AbstractServiceFactory {

	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		if (serviceInterface.equals(IUserAndUserGroupsService.class)) {
			return new UserAndUserGroupsService();
		}	
		return null;
	}

}
