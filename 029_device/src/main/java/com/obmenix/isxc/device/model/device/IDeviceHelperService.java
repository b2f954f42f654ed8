package com.obmenix.isxc.device.model.device;

import org.eclipse.swt.graphics.Image;

import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceImageSet;

/**
 * How a device is shown: its texts, its address and its image.
 */
public interface IDeviceHelperService {

	/**
	 * @return the kind of device as shown to the user
	 */
	String getType(Device device);

	/**
	 * @return the appliance's IP address; for a pod, its appliance's
	 */
	String getIpAddress(Device device);

	/**
	 * @return the device's label, or its host name when it has none
	 */
	String getLabel(Device device);

	/**
	 * @return the appliance's host name; for a pod, its appliance's; null for anything but a device
	 */
	String getHostname(Object element);

	/**
	 * @return the device's location; null for anything but a device
	 */
	String getLocation(Object element);

	/**
	 * @return the device's model name; null for anything but a device
	 */
	String getModelName(Object element);

	/**
	 * @return the label of the device a pod hangs on, null for a top-level device
	 */
	String getParentLabel(Device device, IDeviceService deviceService);

	/**
	 * @return the host name of the device a pod hangs on
	 */
	String getParentHostname(Device device);

	/**
	 * @param imageSet the image set to show the device with, null for its own: the one chosen for it,
	 *            or else that of its kind
	 * @return the device's image, greyed while it is in maintenance mode; the service owns it
	 */
	Image getImage(Device device, DeviceImageSet imageSet, boolean large);

	/**
	 * @param type the kind of device or the id of an image set (e.g. "UPS")
	 * @return the image of the kind of device; the service owns it
	 */
	Image getImage(String type, boolean large, boolean disabled);

	/**
	 * @return whether no hardware stands behind the device (the server's pod of computed sensors)
	 */
	boolean isVirtualDevice(Device device);

	/**
	 * @return whether mass configuration can set the device's command line users: appliances have
	 *         them
	 */
	boolean isCliUserMassCfgSupported(Device device);

	/**
	 * Orders IP addresses by their numbers, part by part; other texts after them, alphabetically.
	 */
	int compareIpAddress(String address1, String address2);
}
