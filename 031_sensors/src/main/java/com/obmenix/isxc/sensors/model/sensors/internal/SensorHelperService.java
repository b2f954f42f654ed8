/*
 * Gives the display text, location, host name, last contact time and icons of sensors and devices.
 * Location and host name come from the device whose id the sensor holds as its pod id. Icons are
 * loaded from this bundle under a name taken from a class path, then handed to the shared JFace
 * resource manager.
 */
package com.obmenix.isxc.sensors.model.sensors.internal;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.IFilter;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;

/**
 * Names a sensor by its label and places it by its device. A sensor type's icon is named after the
 * last segment of its filter's class path (resources/images/sensors/nbTempSensor.png, and
 * nbTempSensor_large.png for the large one); a sensor under no filter has the state sensor's icon.
 * The icons are made on the UI thread and kept until the display goes.
 */
public class SensorHelperService implements ISensorHelperService {

	private static final String			ICONS			= "resources/images/sensors/";
	private static final String			STATE_SENSOR	= "/nbSensor/nbStateSensor";

	private final ISensorService		sensorService;
	private final IDeviceService		deviceService;
	private final IDeviceHelperService	deviceHelperService;

	public SensorHelperService(ISensorService sensorService, IDeviceService deviceService,
			IDeviceHelperService deviceHelperService) {
		this.sensorService = sensorService;
		this.deviceService = deviceService;
		this.deviceHelperService = deviceHelperService;
	}

	@Override
	public String getSensorName(Object element) {
		// Any element that is not a sensor gets null, so a viewer can pass its rows here without
		// checking their type.
		return element instanceof Sensor ? Sensor.getLabel((Sensor) element) : null;
	}

	@Override
	public String getSensorLocation(Sensor sensor) {
		// The sensor's pod id names the device it sits on; the device helper turns that device
		// into its location text.
		return deviceHelperService.getLocation(deviceService.getDevice(sensor.getPodId()));
	}

	@Override
	public String getSensorHostname(Sensor sensor) {
		return deviceHelperService.getHostname(deviceService.getDevice(sensor.getPodId()));
	}

	@Override
	public String getLastContact(Device device) {
		// Zero stands for "no timestamp yet", so a device with no sensors, or whose sensors all
		// read zero, yields null rather than a 1970 date.
		long last = 0;
		for (Sensor sensor : sensorService.getSensors(device)) {
			last = Math.max(last, sensor.getSensorValue().getTimestamp());
		}
		// The newest timestamp is shown in the default locale's medium date and time style.
		return last == 0 ? null : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(last));
	}

	@Override
	public Image getImage(IFilter filter, boolean large) {
		// The resource manager creates the image from the descriptor; the caller does not dispose
		// it.
		return JFaceResources.getResources().create(icon(filter.getClassPath(), large));
	}

	@Override
	public Image getImage(Sensor sensor, ImageDescriptor overlay, boolean large) {
		IFilter filter = SensorTypeFilter.getFilter(sensor);
		// With no filter, the sensor is shown as a state sensor; with a filter, it gets that
		// type's icon, so every sensor under one filter shares one picture.
		ImageDescriptor icon = icon(filter == null ? STATE_SENSOR : filter.getClassPath(), large);
		if (overlay != null) {
			// The overlay is drawn in the bottom right corner over the type icon, and the combined
			// descriptor is what gets created.
			icon = new DecorationOverlayIcon(icon, overlay, IDecoration.BOTTOM_RIGHT);
		}
		return JFaceResources.getResources().create(icon);
	}

	private static ImageDescriptor icon(String classPath, boolean large) {
		// Only the last path segment names the file: "/nbSensor/nbStateSensor" with large set
		// gives "nbStateSensor_large". With no '/', lastIndexOf returns -1 and the whole string is
		// kept.
		String name = classPath.substring(classPath.lastIndexOf('/') + 1) + (large ? "_large" : "");
		// A missing image file throws NoSuchElementException here instead of returning a null
		// descriptor.
		return ResourceLocator.imageDescriptorFromBundle(SensorHelperService.class, ICONS + name + ".png").orElseThrow();
	}
}
