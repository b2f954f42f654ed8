/*
 * Turns the composite sensor chosen in the composite sensors view into a selection of its parent
 * device in other workbench views. execute clears the shared devices field, fills it from the
 * sensor's parent id, and then pushes it to the all-devices view, the map view and the alarm
 * settings navigation view. selectDeviceGroup reads that same field, so it only gives a useful
 * result after execute has filled it. Each view is updated only when it is found open in the
 * active page.
 */
package com.obmenix.isxc.compositesensors.ui.handlers;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.ui.views.AllDevicesView;
import com.obmenix.isxc.device.ui.views.DeviceGroupView;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class implements the select command from the sensor view. A 
 * selection of a composite sensor will result in its parent device 
 * being selected and the device group tree being set to the groups containing that device.
 * 
 * The selection is then propagated to the following places to update the GUI elements in those screen.
 * 1. Device view
 * 2. Map view
 * 3. Alarm settings navigation view
 *
 */
public class SelectDeviceHandler extends AbstractHandler {

	/**
	 * Shared between execute and selectDeviceGroup; cleared at the start of each execute so a
	 * device from an earlier run is never sent again.
	 */
	private final Collection<Device> devices = new ArrayList<>();
	/**
	 * Looked up once when the handler is constructed, so the workbench must already be running at
	 * that point.
	 */
	private final IDeviceService deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		devices.clear();
		ISelection selection;
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null) {
			// Reads the last selection of that view by its id, whichever part is currently active.
			selection = activeWorkbenchWindow.getSelectionService().getSelection("com.obmenix.isxc.compositesensorsview");
			// Only the first element counts; with several sensors selected, the others are
			// ignored.
			if(selection instanceof StructuredSelection && ((StructuredSelection) selection).getFirstElement() instanceof CompositeSensorConfiguration){
				CompositeSensorConfiguration sensor = (CompositeSensorConfiguration)((StructuredSelection) selection).getFirstElement();
				devices.add(deviceService.getDevice(sensor.getCustomSensorParentId()));
				IViewPart findView = activeWorkbenchWindow.getActivePage()
						.findView("com.obmenix.isxc.device.ui.views.alldevicesview");
				// The group tree is set before the device view gets the device, which is passed in
				// directly with a null source part.
				if (findView instanceof AllDevicesView && !devices.isEmpty()) {
					selectDeviceGroup(activeWorkbenchWindow);
					AllDevicesView allView = ((AllDevicesView)findView);
					allView.selectionChanged(null, new StructuredSelection(devices.toArray()));
				}
				findView = activeWorkbenchWindow.getActivePage()
						.findView("com.obmenix.isxc.maps.ui.mapview");

				// selectDeviceGroup runs again here so the group tree is still set when the
				// all-devices view is closed but the map view is open; with both open it simply
				// runs twice.
				if (findView instanceof ISelectionListener && !devices.isEmpty()) {
					selectDeviceGroup(activeWorkbenchWindow);
					ISelectionListener mapView = ((ISelectionListener)findView);
					mapView.selectionChanged(null, new StructuredSelection(devices.toArray()));
				}
				findView = activeWorkbenchWindow.getActivePage()
						.findView("com.obmenix.isxc.alarm.settings.ui.navigationView");

				// This view is updated through its site's selection provider rather than as a
				// listener, so parts listening to that provider are told of the change.
				if (findView != null) {
					findView.getSite().getSelectionProvider().setSelection(new StructuredSelection(devices.toArray()));
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Collects, for each device in the shared field, the unique groups containing it under its
	 * parent bot, then sends the combined list to the group view. Groups are not de-duplicated
	 * across devices.
	 */
	private void selectDeviceGroup(IWorkbenchWindow activeWorkbenchWindow){
		IViewPart findView = activeWorkbenchWindow.getActivePage()
				.findView("com.obmenix.isxc.device.ui.views.devicegroupview");
		if (findView instanceof DeviceGroupView && !devices.isEmpty()) {
			IDeviceGroupService service= (IDeviceGroupService)PlatformUI.getWorkbench().
					getService(IDeviceGroupService.class);
			// Shadows the field of the same name but asks for the same service class.
			IDeviceService deviceService = (IDeviceService)PlatformUI.getWorkbench().
					getService(IDeviceService.class);
			List<DeviceGroup> groups = new ArrayList<>();
			for(Device device : devices){
				groups.addAll(service.getAllUniqueGroupsContainingDevice(device, deviceService.getParentBot(device)));
			}
			DeviceGroupView deviceGroupView = ((DeviceGroupView)findView);
			StructuredSelection deviceGroupSelection = new StructuredSelection(groups);
			// The view gets the groups as a listener and its own selection provider is also set,
			// so listeners of the group view see them as well.
			deviceGroupView.selectionChanged(null, deviceGroupSelection);
			deviceGroupView.getSite().getSelectionProvider().setSelection(deviceGroupSelection);
		}

	}

}
