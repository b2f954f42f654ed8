/*
 * Builds the surveillance service when the workbench asks for it, and returns null for any other
 * interface.
 */
package com.obmenix.isxc.surveillance.model.internal;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

import com.obmenix.isxc.surveillance.model.ISurveillanceService;

/**
 * Creates the surveillance service for the workbench.
 */
public class SurveillanceServiceFactory extends AbstractServiceFactory {

	@SuppressWarnings("rawtypes")
	@Override
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		if (serviceInterface.equals(ISurveillanceService.class)) {
			// Each request gets a new instance; the service keeps no state between calls.
			return new SurveillanceService();
		}
		return null;
	}
}
