package com.obmenix.isxc.cannedreports.isxcentral.internal.inventory.datasource;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSourceEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataSourceInstance;
import org.eclipse.ui.PlatformUI;

/**
 * BIRT scripted data source that builds the device list for the inventory report. Nothing is
 * loaded until beforeOpen runs.
 */
public class InventoryDataSource extends ScriptedDataSourceEventAdapter  {

	private IDeviceService deviceService;
	private IDeviceGroupService deviceGroupService;
	private List<Device> deviceList;

	// Placeholder for filtering the list down by type. If we have no filter, then we just leave it null, and all will pass.
	private static final String TYPE = null;
	private static final String REPORT_CONTEXT =  "InventoryDataSource";
	private static final String GROUP_PARAM = "groupparam";
	
	//Groups selected for filtering via the report context
	private List<DeviceGroup> theSelectedGroupList = new ArrayList<>();
	/**
	 * Executes when the fetching data begins for the data source.
	 */
	public void beforeOpen(IDataSourceInstance dataSource, IReportContext reportContext) {
		
		// Publishes this instance as a report parameter under the name InventoryDataSource.
		reportContext.setParameterValue(REPORT_CONTEXT, this);
		
		// Both services must be looked up before getGroupIds runs, because it reads from
		// deviceGroupService.
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		deviceGroupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);

		// The list is empty when the group parameter is missing or is not a List.
		theSelectedGroupList = getGroupIds(reportContext);
		deviceList = getDevicesByType(deviceService.getDeviceListFromGroup(theSelectedGroupList));
	}
	
	/** helper method to resolve the selected group ids from the report parameter into known groups */
	private List<DeviceGroup> getGroupIds(IReportContext context)
	{
		Map<String, DeviceGroup> masterGroupList = deviceGroupService.getGroups();
		List<DeviceGroup> theGroupList = new ArrayList<DeviceGroup>();
		
		Object obj = context.getParameterValue(GROUP_PARAM);
		List<String> glist = null;
		if(obj instanceof List)
		{
			glist = (List<String>) obj;
			DeviceGroup devGroup = null;
			for(int index=0; index< glist.size(); ++index)
			{
				devGroup = masterGroupList.get(glist.get(index));
				if(devGroup!=null)
				{
					theGroupList.add(devGroup);
				}
			}
		}
		
		return theGroupList;
	}
	
	/**
	 * Return an iterator for configured data values.
	 */
	public Iterator<Device> getDataIterator() {
		// Valid only after beforeOpen has set deviceList.
		return deviceList.iterator();
	}	


	/**
	 * Filter list down by type. If Type is null, all devices pass except base pods.
	 * @param deviceList devices to filter
	 * @return the filtered devices
	 */
	private List<Device> getDevicesByType(Collection<Device> deviceList) {
		List<Device> devList = new ArrayList<Device>();

		Boolean canAdd = false;

		for (Device device : deviceList) {

			// TYPE is null, so every device reaches the Pod check with canAdd set to true.
			if (TYPE != null) {
				if (device != null && device.getType().equals(TYPE)) {
					canAdd = true;
				}				
			} else {
				canAdd = true;
			}

			// This check runs after the type test, so a base pod is excluded even when its type
			// matches.
			if (device instanceof Pod) {
				Pod pod = (Pod) device;
				if (pod.isBase()) {
					canAdd = false;
				}
			}

			if (canAdd) devList.add(device);
		}

		return devList;
	}

}
