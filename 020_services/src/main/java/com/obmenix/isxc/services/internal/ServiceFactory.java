/*
 * Workbench service factory that returns a new ServiceService each time IServiceService is
 * requested, and null for any other interface, so no other service type can be built here.
 */
package com.obmenix.isxc.services.internal;

import com.obmenix.isxc.services.IServiceService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Class: ServiceFactory 
 * Purpose: Creates the ServiceService for the IServiceService interface.
 *
 */
public class ServiceFactory extends AbstractServiceFactory {

	@SuppressWarnings({ "rawtypes" })
	@Override
	public Object create(Class serviceInterface,
			IServiceLocator parentLocator, IServiceLocator locator) {
		if (serviceInterface.equals(IServiceService.class)) {
			return new ServiceService();
		}
		return null;
	}

}
