/*
 * Maps each requested service interface to a new instance of its implementation in this package.
 * Every call builds a fresh object, and nothing is cached here.
 */
package com.obmenix.isxc.device.model.internal;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;

/**
 * Creates the device, device group and camera services and the device and severity helpers.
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
		if (serviceInterface.equals(ICameraService.class)) {
			return new CameraService();
		}
		if (serviceInterface.equals(IDeviceHelperService.class)) {
			return new DeviceHelperService();
		}
		if (serviceInterface.equals(ISeverityHelperService.class)) {
			// DeviceGroupService makes its own SeverityHelperService, so it never uses the
			// instance created here.
			return new SeverityHelperService();
		}
		// Returned for any interface this factory does not provide.
		return null;
	}
}
