package com.obmenix.isxc.cannedreports.isxcentral.internal.batteryage.datasource;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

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
 * Scripted BIRT data source that, before opening, gathers the UPS devices in the groups named by
 * the "groupparam" parameter and hands them out through getUPSDataIterator.
 */
public class BatteryAgeDataSource extends ScriptedDataSourceEventAdapter {
    /** Will hold the list of devices used in the report **/
    private List<Device> deviceList;
    
    private IDeviceService deviceService;
    private IDeviceGroupService deviceGroupService;
    
    private static final String UPS_TYPE = "UPS";
    private static final String REPORT_CONTEXT = "BatteryAgeDataSource";
    private static final String GROUP_PARAM = "groupparam";
    
    private List<DeviceGroup> theSelectedGroupList = new ArrayList<DeviceGroup>();
    
    
    public BatteryAgeDataSource(){
        super();
    }
    
    public void beforeOpen(IDataSourceInstance dataSource, IReportContext reportContext) {
        // Stores this instance in the report context under "BatteryAgeDataSource" so other report
        // scripts can reach it and read the device list.
        reportContext.setParameterValue(REPORT_CONTEXT, this);
        
        deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
        deviceGroupService= (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);

        // Groups must be resolved first, because the device query is built from the selected
        // groups.
        theSelectedGroupList = getGroupIds(reportContext);
        deviceList = getUPSDevices(deviceService.getDeviceListFromGroup(theSelectedGroupList));
    }
    
    /**
     * Extract the groups selected to run the report on.  
     * 
     * @param reportContext that has the parameters set in it.
     * @return list of device groups
     */
    private List<DeviceGroup> getGroupIds(IReportContext reportContext){
        // Parameter entries are used as keys into the master group map. Unknown keys are skipped,
        // and a parameter that is not a List yields an empty list.
        final Map<String, DeviceGroup> masterGroupList = deviceGroupService.getGroups();
        final List<DeviceGroup> theGroupList = new ArrayList<DeviceGroup>();
        Object obj = reportContext.getParameterValue(GROUP_PARAM);
    
        List<String> glist = null;
        if(obj instanceof List){
          
            glist =(List)obj;

           for(int index = 0; index < glist.size(); index++){
               final DeviceGroup devGroup = masterGroupList.get(glist.get(index)); 
               if(devGroup != null){
                   theGroupList.add(devGroup);
               }
            }
        }
        return theGroupList;
        
    }
    
    /**
     * Provide an iterator to read all UPS devices belonging to the groupsets passed in.
     * @return iterator of device
     */
    public Iterator<Device> getUPSDataIterator() {
       // Valid only after beforeOpen has built deviceList.
       return deviceList.iterator();
    }
    
    /**
     * The function that extracts the UPS devices from the group sets.
     * @param deviceList that needs filtering
     * @return list of UPS devices
     */
    private List<Device> getUPSDevices(Collection<Device> deviceList){
        final List<Device> upsList = new ArrayList<Device>();
        // Null entries are dropped, and the type must equal "UPS" exactly, with matching case.
        for (final Device device : deviceList) {
            if(device != null){
                if(device.getType().equals(UPS_TYPE)){
                    upsList.add(device);
                }
            }
        }
        return upsList;
    }
}
