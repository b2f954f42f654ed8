/*
 * Answers display questions about a device straight from the device object: a missing label falls
 * back to the host name, and an appliance takes its address and host name from its own host while
 * other devices take their parent's. Images are picked by a kind string taken from the image set
 * passed in, the device's image set id or its type. The kind maps to a bundled file, and a device
 * in maintenance mode gets a greyed copy cached under a key of its own.
 */
package com.obmenix.isxc.device.model.internal;

import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceImageSet;
import com.obmenix.varlib.model.devices.impl.CustomSensorPodImpl;

/**
 * Shows devices from what the model holds of them; an appliance's address is its own, a pod's that of
 * its appliance. A device's image is that of its image set, or of its kind.
 */
public class DeviceHelperService implements IDeviceHelperService {

	/** the kinds of device with an image of their own; others are shown as a device */
	private static final Set<String>	IMAGE_KINDS		= Set.of("appliance", "pod", "ups", "server", "virtual");	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	/**
	 * Any kind outside the set falls back to this one, so an unknown type still gets an image.
	 */
	private static final String			DEFAULT_KIND	= "device";												//$NON-NLS-1$

	@Override
	public String getType(Device device) {
		return device.getTypeLabel();
	}

	@Override
	public String getIpAddress(Device device) {
		return device instanceof Bot ? ((Bot) device).getHost().getIpAddress() : device.getParentIp();
	}

	@Override
	public String getLabel(Device device) {
		String label = device.getLabel();
		// An empty label counts as missing; a Bot then shows its host name, any other device its
		// parent's host name.
		return label == null || label.isEmpty() ? getHostname(device) : label;
	}

	@Override
	public String getHostname(Object element) {
		if (element instanceof Bot) {
			return ((Bot) element).getHost().getHostName();
		}
		return element instanceof Device ? ((Device) element).getParentHostname() : null;
	}

	@Override
	public String getLocation(Object element) {
		return element instanceof Device ? ((Device) element).getLocation().getGenericLocation() : null;
	}

	@Override
	public String getModelName(Object element) {
		return element instanceof Device ? ((Device) element).getModel() : null;
	}

	@Override
	public String getParentLabel(Device device, IDeviceService deviceService) {
		// The parent lookup is skipped when there is no parent id; a missing parent and an absent
		// lookup result both give a null label.
		Device parent = device.getParentId() == null ? null : deviceService.getParentBot(device);
		return parent == null ? null : parent.getLabel();
	}

	@Override
	public String getParentHostname(Device device) {
		return device.getParentHostname();
	}

	@Override
	public Image getImage(Device device, DeviceImageSet imageSet, boolean large) {
		// Precedence: the image set passed in, then the device's image set id, then its type.
		String type = imageSet != null ? imageSet.getId()
				: device.getImageSetId() != null ? device.getImageSetId() : device.getType();
		return getImage(type, large, device.getMaintenanceMode());
	}

	@Override
	public Image getImage(String type, boolean large, boolean disabled) {
		String kind = type.toLowerCase(Locale.ROOT);
		// Example: type "UPS", large, gives device_ups_32.png; type "sensor", small, gives
		// device_device_16.png.
		String fileName = "device_" + (IMAGE_KINDS.contains(kind) ? kind : DEFAULT_KIND) + (large ? "_32.png" : "_16.png"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (!disabled) {
			return DeviceModelImages.getImage(fileName);
		}
		ImageRegistry registry = JFaceResources.getImageRegistry();
		// A key apart from the plain image's, so the greyed and normal versions are cached side by
		// side.
		String key = DeviceHelperService.class.getName() + "/disabled/" + fileName; //$NON-NLS-1$
		if (registry.getDescriptor(key) == null) {
			// Registered once; the registry makes the image on first get and keeps it from then
			// on.
			registry.put(key, ImageDescriptor.createWithFlags(DeviceModelImages.getDescriptor(fileName), SWT.IMAGE_DISABLE));
		}
		return registry.get(key);
	}

	@Override
	public boolean isVirtualDevice(Device device) {
		return device instanceof CustomSensorPodImpl;
	}

	@Override
	public boolean isCliUserMassCfgSupported(Device device) {
		return device instanceof Bot;
	}

	@Override
	public int compareIpAddress(String address1, String address2) {
		return IpAddresses.compare(address1, address2);
	}
}
