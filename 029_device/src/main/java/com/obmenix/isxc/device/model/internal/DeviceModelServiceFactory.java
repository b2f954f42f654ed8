package com.obmenix.isxc.device.model.internal;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;

/**
 * Creates the device and device group services.
 */
public class DeviceModelServiceFactory extends AbstractServiceFactory {

	@SuppressWarnings("rawtypes")
	@Override
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		if (serviceInterface.equals(IDeviceService.class)) {
			return new DeviceService();
		}
		if (serviceInterface.equals(IDeviceGroupService.class)) {
			return new DeviceGroupService();
		}
		return null;
	}
}
