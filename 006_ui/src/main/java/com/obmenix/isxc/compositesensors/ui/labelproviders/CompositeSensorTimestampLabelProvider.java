/*
 * Fills the last contact column. For a composite sensor configuration it loads the parent device
 * by id and asks the sensor helper service for that device's last contact text. The unknown-value
 * message is the default and is kept when the element is something else or the device is not
 * found.
 */
package com.obmenix.isxc.compositesensors.ui.labelproviders;

import com.obmenix.isxc.compositesensors.ui.Messages;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

/** 
 * Label provider for the last contact column
 */
public class CompositeSensorTimestampLabelProvider extends ColumnLabelProvider {

	/** Services looked up from the workbench */	
	private final ISensorHelperService sensorHelperService; {
		sensorHelperService = (ISensorHelperService) PlatformUI.getWorkbench().getService(ISensorHelperService.class);
	}
	
	private final IDeviceService deviceService; {
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
	}
	
	@Override
	 public String getText(Object element) { 
		String text = Messages.unknownValue;
		if ( element instanceof CompositeSensorConfiguration ) {
			String deviceId = ((CompositeSensorConfiguration)element).getCustomSensorParentId();
			Device device = deviceService.getDevice(deviceId);
			// Only a device that exists replaces the unknown default.
			if ( device != null )
				text = sensorHelperService.getLastContact(device);
		}

		return text;
	}
}
