/*
 * Builds the device list for a scripted report data source. Before the data source opens,
 * beforeOpen fetches the device and device group services from the workbench and resolves the
 * report's group parameter into device groups. It then gets the devices in those groups, keeps
 * only those of type UPS, and stores that list back into the report context as the devices
 * parameter. The two service fields are set only in beforeOpen, so getGroupIds must not run before
 * it.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.upsruntime.datasource;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSourceEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataSourceInstance;
import org.eclipse.ui.PlatformUI;

/**
 * This class is a datasource.
 * 
 */
public class UPSRuntimeDataSource extends ScriptedDataSourceEventAdapter {

	private IDeviceService deviceService;
	/**
	 * Set in beforeOpen and then read by getGroupIds in the same call.
	 */
	private IDeviceGroupService deviceGroupService;

	private static final String UPS_TYPE = "UPS"; //$NON-NLS-1$
	private static final String DEVICES_PARAM = "devices"; //$NON-NLS-1$
	private static final String GROUP_PARAM = "groupparam"; //$NON-NLS-1$

	public void beforeOpen(IDataSourceInstance dataSource, IReportContext reportContext) throws ScriptException {
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		deviceGroupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);

		// Groups are resolved before devices are fetched, because the device service looks up
		// devices only by the groups it is given.
		List<DeviceGroup> theSelectedGroupList = getGroupIds(reportContext);
		Collection<Device> devices = deviceService.getDeviceListFromGroup(theSelectedGroupList);

		List<Device> deviceList = getUPSDevices(devices);

		// Whatever reads the devices parameter later gets only the filtered UPS devices, not every
		// device in the groups.
		reportContext.setParameterValue(DEVICES_PARAM, deviceList);
	}

	private List<DeviceGroup> getGroupIds(IReportContext reportContext) {
		Map<String, DeviceGroup> masterGroupList = deviceGroupService.getGroups();
		List<DeviceGroup> theGroupList = new ArrayList<DeviceGroup>();
		DeviceGroup devGroup = null;
		List<String> glist = null;

		Object obj = reportContext.getParameterValue(GROUP_PARAM);

		// If the parameter is missing or is not a List, the group list stays empty. Keys with no
		// matching group are skipped, so ["A","X"] with only A defined gives [A].
		if (obj instanceof List<?>) {
			glist = (List<String>) obj;
			for (int index = 0; index < glist.size(); index++) {
				devGroup = masterGroupList.get(glist.get(index));
				if (devGroup != null)
					theGroupList.add(devGroup);
			}
		}
		return theGroupList;
	}

	private List<Device> getUPSDevices(Collection<Device> deviceList) {
		List<Device> upsList = new ArrayList<Device>();
		for (Device device : deviceList) {
			// Null entries are skipped, and the type match is exact and case-sensitive, so "ups"
			// is not kept.
			if (device != null && device.getType().equals(UPS_TYPE)) {
				upsList.add(device);
			}
		}
		return upsList;
	}

}
