/*
 * Builds the sensor services for the workbench's service locator. The services that read sensors
 * get their sensor, device and composite sensor services from the locator. An interface this
 * factory does not know gets null, so the workbench can try other factories.
 */
package com.obmenix.isxc.sensors.model.sensors.internal;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;

/**
 * Creates the sensor service and the services that read from it.
 */
public class SensorServiceFactory extends AbstractServiceFactory {

	@SuppressWarnings("rawtypes")
	@Override
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		if (serviceInterface.equals(ISensorService.class)) {
			// Each call builds a new sensor service, so its single instance comes from how the
			// locator keeps the services it has made.
			return new SensorService();
		}
		if (serviceInterface.equals(IDeviceSensorService.class)) {
			// The device sensor service reads the sensor service and the composite sensor service,
			// both looked up through the locator.
			return new DeviceSensorService(locator.getService(ISensorService.class),
					locator.getService(ICompositeSensorService.class));
		}
		if (serviceInterface.equals(ISensorHelperService.class)) {
			// The helper reads sensors, devices and device details through the services the
			// locator holds.
			return new SensorHelperService(locator.getService(ISensorService.class),
					locator.getService(IDeviceService.class), locator.getService(IDeviceHelperService.class));
		}
		return null;
	}
}
