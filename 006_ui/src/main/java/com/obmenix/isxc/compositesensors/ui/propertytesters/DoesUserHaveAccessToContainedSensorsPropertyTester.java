/*
 * Enables a command only when the user may configure every device that holds the sensors of a
 * single selected composite sensor configuration. test wraps the receiver list in a
 * StructuredSelection and hands it to hasAccess. hasAccess resolves each contained sensor to its
 * device, then asks the permission service once for bot configuration rights over all those
 * devices. Any other selection, or having no active workbench window, leaves the tester returning
 * true.
 */
package com.obmenix.isxc.compositesensors.ui.propertytesters;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DoesUserHaveAccessToContainedSensorsPropertyTester extends PropertyTester {

	private final ISensorService sensorService; {
		sensorService = (ISensorService) PlatformUI.getWorkbench().getService(ISensorService.class);
	}
	private final IDeviceService deviceService; {
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
	}
	private final IPermissionsService permissionService; {
		permissionService = (IPermissionsService) PlatformUI.getWorkbench().getService(IPermissionsService.class);
	}
	
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// Defaults to true, so nothing is blocked when there is no active window.
		boolean enabled = true;
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if ( activeWorkbenchWindow != null ) {
			// The receiver is cast to List, so a receiver of any other type throws
			// ClassCastException.
			ISelection selection = new StructuredSelection((List<?>) receiver);
			if ( selection instanceof StructuredSelection ) {
				enabled = hasAccess((StructuredSelection) selection);
			}
		}
		return enabled;
	}
	
	private boolean hasAccess(StructuredSelection selection) {
		boolean result = true;
		
		// Multi-selections and other element types are not checked and pass.
		if ( selection.size() == 1 
				&& selection.getFirstElement() instanceof CompositeSensorConfiguration ) {
			CompositeSensorConfiguration csc = (CompositeSensorConfiguration) selection.getFirstElement();
			Collection<Device> devicesForAccess = new ArrayList<Device>();
			Collection<String> sensorIds = csc.getSensorIds();
			
			for (String id : sensorIds) {
				// A single sensor whose info is unavailable denies access at once, before any
				// permission query is made.
				if ( !sensorService.isSensorInfoAvailable(id) ) {
					result = false;
					break;
				}
								
				// Devices are collected in sensor order; two sensors on one device add that device
				// twice.
				devicesForAccess.add(deviceService.getDevice( sensorService.getDeviceId(id) ));
			}
			
			if ( result ) {
				Map<String,Object> params = new HashMap<String,Object>();
				
				// The verifier id and the two parameter keys, permParam carrying the bot
				// configuration permission and selectedObject carrying the device list, form the
				// request handed to the permission service.
				params.put("permParam", Permission.PERM_BOT_CONFIG.toString());
				params.put("selectedObject", devicesForAccess);
				result = permissionService.hasPermission("com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier", params);
			}
			
			return result;
		} 
		
		return true;
	}

}
