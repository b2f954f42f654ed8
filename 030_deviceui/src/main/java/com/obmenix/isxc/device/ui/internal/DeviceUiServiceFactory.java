/*
 * Workbench service factory that answers IDeviceViewService with a new DeviceViewService per call,
 * and null for any other interface.
 */
package com.obmenix.isxc.device.ui.internal;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

import com.obmenix.isxc.device.ui.services.IDeviceViewService;

/**
 * Creates the device view service.
 */
public class DeviceUiServiceFactory extends AbstractServiceFactory {

	@SuppressWarnings("rawtypes")
	@Override
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		if (serviceInterface.equals(IDeviceViewService.class)) {
			// The new service looks up several workbench services in its constructor, so those
			// services must already be available.
			return new DeviceViewService();
		}
		return null;
	}
}
