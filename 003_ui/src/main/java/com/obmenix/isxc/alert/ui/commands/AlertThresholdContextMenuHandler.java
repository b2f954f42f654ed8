/*
 * Context-menu handler that reads three command parameters and turns the current workbench
 * selection into a device list for ExistingThresholdsDialog. Each selected Bot adds its children
 * and then itself. Any other device is kept only when it has a parent bot that is not the server.
 * It returns without a dialog when there is no active window or selection service, or when the
 * selection is not structured or does not start with a Device.
 */
package com.obmenix.isxc.alert.ui.commands;

import com.obmenix.isxc.alert.ui.dialogs.thresholds.ExistingThresholdsDialog;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

public class AlertThresholdContextMenuHandler extends AbstractHandler {

	/**
	 * Parameter ids looked up on the execution event; the same three strings are used by
	 * AlertThresholdDialogHandler.
	 */
	private static final String THRESHOLD_TYPE = "com.obmenix.isxc.alert.ui.commands.threshold_type";
	private static final String DATA_TYPE = "com.obmenix.isxc.alert.ui.commands.data_type";
	private static final String DISPLAY_NAME = "com.obmenix.isxc.alert.ui.commands.display_name";

	@Override
    public Object execute( final ExecutionEvent event ) throws ExecutionException {
		
		// getParameter yields null for a parameter the command invocation did not supply; values
		// go to the dialog unchanged.
		final String thresholdType = event.getParameter(THRESHOLD_TYPE);
		final String dataType = event.getParameter(DATA_TYPE);
		final String displayName = event.getParameter(DISPLAY_NAME);

		final IDeviceService deviceModel = (IDeviceService)PlatformUI.getWorkbench().getService(IDeviceService.class);
		
		if ( PlatformUI.getWorkbench() == null || PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null ||
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService() == null ) {
			return null;
		}
		
		final ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
		
		// An empty selection has a null first element, which fails instanceof, so it also returns
		// here.
		if ( !(selection instanceof StructuredSelection) || !(((StructuredSelection)selection).getFirstElement() instanceof Device )) {
			return null;
		}
		
		final List<Device> devices = ((StructuredSelection)selection).toList();
		
		final List<Device> newDevices = new ArrayList<Device>();
		// Example: selecting [botA, sensorX], where botA has children c1 and c2 and sensorX's
		// parent is botB, gives [c1, c2, botA, sensorX]; no duplicates are removed.
		for (Device device : devices) {
			if (device instanceof Bot) {
				newDevices.addAll(deviceModel.getChildren((Bot)device));
				newDevices.add(device);
			} else {
				// Devices whose parent bot is null or equals the server are dropped.
				if (deviceModel.getParentBot(device) != null && !deviceModel.getParentBot(device).equals(deviceModel.getServer())){
					newDevices.add(device);
				}
			}
		}
		
		// The list may be empty when every selected device was filtered out; the dialog still
		// opens.
		final ExistingThresholdsDialog dialog = new ExistingThresholdsDialog(
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
            newDevices, thresholdType, dataType, displayName);
		
		dialog.open();
		
	    return null;
    }   
}
