/*
 * Workbench service factory that builds a new UnitsService on each call asking for IUnitsService.
 */
package com.obmenix.isxc.device.model.internal;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

import com.obmenix.isxc.device.model.device.IUnitsService;

/**
 * Creates the units service.
 */
public class UnitsServiceFactory extends AbstractServiceFactory {

	@SuppressWarnings("rawtypes")
	@Override
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		if (serviceInterface.equals(IUnitsService.class)) {
			return new UnitsService();
		}
		// Null tells the workbench that this factory does not supply the asked interface.
		return null;
	}
}
