/*
 * Narrows a list of cameras down to those the user may act on. The decision rests on the devices
 * the device service returns for the given permissions.
 */
package com.obmenix.isxc.surveillance.model;

import java.util.ArrayList;
import java.util.Collection;

import com.netbotz.surveillance.model.SurveillanceCamera;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;

/**
 * Which cameras the logged-in user may act on.
 */
public class CameraPermissionHelper {

	/**
	 * The only source of permission data; the group service passed to the constructor is not kept.
	 */
	private final IDeviceService	deviceService;

	/**
	 * @param groupService the device groups, which the device service reads the permissions on
	 */
	public CameraPermissionHelper(IDeviceService deviceService, IDeviceGroupService groupService) {
		this.deviceService = deviceService;
	}

	/**
	 * @return the cameras whose pod is in a group (directly or by its appliance) on which the user holds
	 *         every one of the permissions, all of them for an administrator
	 */
	public Collection<SurveillanceCamera> filterCamerasOnPermissions(Collection<SurveillanceCamera> cameras,
			Permission... permissions) {
		// The permitted devices are fetched once per call and each camera is then checked against
		// them, rather than asking once per camera.
		Collection<Device> permitted = deviceService.getAllDevicesWithPerm(permissions);
		Collection<SurveillanceCamera> result = new ArrayList<SurveillanceCamera>();
		for (SurveillanceCamera camera : cameras) {
			// A camera is kept when the pod of its surveillance device is among the permitted
			// devices, compared with contains on that collection. The result keeps the order of
			// the input.
			if (permitted.contains(camera.getSurveillanceDevice().getPod())) {
				result.add(camera);
			}
		}
		return result;
	}
}
