/*
 * Builds the permissions and roles services for the Eclipse service locator, giving a new instance
 * on each create call for the matching interface.
 */
package com.obmenix.isxc.permissions.model.internal;

import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.permissions.model.IRolesService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class PermissionsServiceFactory extends AbstractServiceFactory {

	@Override
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		if (serviceInterface.equals(IPermissionsService.class))
			return new PermissionsService();
		if (serviceInterface.equals(IRolesService.class))
			return new RolesService();
		// Any other interface gets null, so the locator receives nothing from this factory for it.
		return null;
	}

}
