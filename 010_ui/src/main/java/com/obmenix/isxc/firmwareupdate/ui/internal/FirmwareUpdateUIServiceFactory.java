/*
 * Creates a new UpdatesAvailableNotifier when that class is the requested service interface and
 * returns null for any other interface, leaving both locators unused.
 */
package com.obmenix.isxc.firmwareupdate.ui.internal;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class FirmwareUpdateUIServiceFactory extends AbstractServiceFactory
{
	
	@Override
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		Object service = null;
		if(serviceInterface.equals(UpdatesAvailableNotifier.class)) {
			service = new UpdatesAvailableNotifier();
		}
		return service;
	}
}
