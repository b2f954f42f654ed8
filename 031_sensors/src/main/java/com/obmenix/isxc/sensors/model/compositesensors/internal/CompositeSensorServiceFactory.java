/*
 * Workbench service factory: it builds a new CompositeSensorService when ICompositeSensorService
 * is asked for. For any other interface it returns null, which in the workbench service mechanism
 * means this factory provides no such service.
 */
package com.obmenix.isxc.sensors.model.compositesensors.internal;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;

/**
 * Creates the composite sensor service.
 */
public class CompositeSensorServiceFactory extends AbstractServiceFactory {

	@SuppressWarnings("rawtypes")
	@Override
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		if (serviceInterface.equals(ICompositeSensorService.class)) {
			return new CompositeSensorService();
		}
		return null;
	}
}
