package com.obmenix.isxc.sensors.model.sensors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.IFilter;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;

/**
 * Texts and icons for sensors. The images belong to the service: callers do not dispose them.
 */
public interface ISensorHelperService {

	/**
	 * @return the sensor's label, null when the element is no sensor
	 */
	String getSensorName(Object element);

	/**
	 * @return the location of the sensor's device
	 */
	String getSensorLocation(Sensor sensor);

	/**
	 * @return the host name of the sensor's device
	 */
	String getSensorHostname(Sensor sensor);

	/**
	 * @return when the device's sensors last reported, null when they never did
	 */
	String getLastContact(Device device);

	/**
	 * @return the icon of the sensor type
	 */
	Image getImage(IFilter filter, boolean large);

	/**
	 * @param overlay an image drawn over the icon's bottom right corner, null for none
	 * @return the icon of the sensor's type
	 */
	Image getImage(Sensor sensor, ImageDescriptor overlay, boolean large);
}
