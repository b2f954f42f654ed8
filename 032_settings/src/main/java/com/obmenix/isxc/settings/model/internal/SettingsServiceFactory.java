/*
 * Builds the settings services when the workbench asks for one of the two interfaces. Each request
 * gets a new instance, and other interfaces get null.
 */
package com.obmenix.isxc.settings.model.internal;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

import com.obmenix.isxc.settings.model.network.INetworkSettingsService;
import com.obmenix.isxc.settings.model.server.ICentralServerService;

/**
 * Creates the settings services for the workbench.
 */
public class SettingsServiceFactory extends AbstractServiceFactory {

	@SuppressWarnings("rawtypes")
	@Override
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		if (serviceInterface.equals(ICentralServerService.class)) {
			// The service holds no state, so a new instance costs nothing beyond the object
			// itself.
			return new CentralServerService();
		}
		if (serviceInterface.equals(INetworkSettingsService.class)) {
			return new NetworkSettingsService();
		}
		return null;
	}
}
