/*
 * Enables a command when the selection holds at least one device that is not virtual. test wraps
 * the receiver list in a StructuredSelection. The check adapts the first element to Device through
 * the platform adapter manager. If that succeeds, it adapts each element in turn and asks the
 * device helper service whether it is virtual, stopping at the first one that is not.
 */
package com.obmenix.isxc.compositesensors.ui.propertytesters;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class IsNonCompositeSensorDeviceSelectedPropertyTester extends PropertyTester {

	/**
	 * Fetched once per tester instance from the workbench.
	 */
	IDeviceHelperService deviceHelperService;
	{
		deviceHelperService = (IDeviceHelperService) PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
	}
	
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// False by default, so with no active window the command stays disabled.
		boolean enabled = false;
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if ( activeWorkbenchWindow != null ) {
			ISelection selection = new StructuredSelection((List<?>) receiver);
			if ( selection instanceof StructuredSelection ) {
				enabled = isNonCompositeSensorDeviceSelected((StructuredSelection) selection);
			}
		}
		return enabled;
	}
	
	private boolean isNonCompositeSensorDeviceSelected(ISelection currentSelection) {
		boolean result = false;
		
		if ( currentSelection instanceof StructuredSelection 
				&& ((StructuredSelection)currentSelection).getFirstElement() != null ) {

			StructuredSelection selection = (StructuredSelection)currentSelection;
			// Only the first element decides whether the scan runs; if it does not adapt to
			// Device, the result is false even when later items would.
			Object firstElement = Platform.getAdapterManager().getAdapter(selection.getFirstElement(), Device.class);
			if ( firstElement instanceof Device ) {
				List<?> list = selection.toList();
				Device device = null;
				// true as soon as any selected device is not virtual
				for (Object o : list) {
					device = (Device)Platform.getAdapterManager().getAdapter(o, Device.class);
					if ( !deviceHelperService.isVirtualDevice(device) ) {
						// One non-virtual device is enough, so the loop stops here.
						result = true;
						break;
					}
				}
			}
		}
		
		return result;
	}

}
