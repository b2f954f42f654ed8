/*
 * Reads the device group tree by id, by parent, or by the devices a group holds. The lowest common
 * parent of several groups is found by walking each group's path up to the root. It also hands out
 * shared group images and lets listeners follow group additions, removals and membership changes.
 */
package com.obmenix.isxc.device.model.group;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Severity;

/**
 * The tree of device groups of the server, kept current from its events.
 */
public interface IDeviceGroupService extends IStartupService {

	/**
	 * @return every group by id (a copy)
	 */
	Map<String, DeviceGroup> getGroups();

	/**
	 * @return the group without a parent
	 */
	DeviceGroup getRoot();

	/**
	 * Decided by the group itself, not by where it sits in the tree.
	 */
	boolean isRoot(DeviceGroup group);

	/**
	 * @return the label the root group is shown with
	 */
	String getRootLabel();

	/**
	 * @return the groups directly below the group
	 */
	List<DeviceGroup> getChildGroups(DeviceGroup group);

	/**
	 * @param parentBot the appliance that manages the device, or null
	 * @return the groups that hold the device or its appliance directly, each once
	 */
	List<DeviceGroup> getAllUniqueGroupsContainingDevice(Device device, Bot parentBot);

	/**
	 * @return the deepest group that is or holds every one of the groups; the root when there are none
	 */
	DeviceGroup getLowestCommonParent(Collection<DeviceGroup> groups);

	/**
	 * @return the image device groups are shown with; the service owns it
	 */
	Image getDeviceGroupImage();

	/**
	 * @return the image of device groups with the severity's overlay; the service owns it
	 */
	Image getDeviceGroupImageDecorated(Severity severity, boolean large);

	/**
	 * In DeviceGroupService, listeners registered before the model loads are told of every loaded
	 * group as an added one.
	 */
	void addDeviceGroupModelListener(IDeviceGroupModelListener listener);

	void removeDeviceGroupModelListener(IDeviceGroupModelListener listener);
}
