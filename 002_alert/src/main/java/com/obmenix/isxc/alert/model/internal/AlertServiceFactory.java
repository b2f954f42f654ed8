/*
 * Maps each alert service interface to a new model instance, returning a fresh object per call for
 * the profiles, actions and thresholds services.
 */
package com.obmenix.isxc.alert.model.internal;

import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.alert.model.IAlertProfilesService;
import com.obmenix.isxc.alert.model.IAlertThresholdsService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Creates models for the Alert
 */
public class AlertServiceFactory extends AbstractServiceFactory {
	/**
	 * Creates the appropriate model class based on service
	 */
	public Object create(Class serviceInterface, IServiceLocator parentLocator,
			IServiceLocator locator) {
		// Class equality means only these exact interfaces match; any other class, even a subtype,
		// gets null.
		if(serviceInterface.equals(IAlertProfilesService.class))
			return new AlertProfilesModel();
		else if(serviceInterface.equals(IAlertActionsService.class))
			return new AlertActionsModel();
		else if(serviceInterface.equals(IAlertThresholdsService.class))
			return new AlertThresholdsModel();
		else
			return null;
	}
}
