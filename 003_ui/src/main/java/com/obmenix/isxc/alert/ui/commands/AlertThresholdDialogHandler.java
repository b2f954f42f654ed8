/*
 * Command handler that shows an information message when getAllBotz(false) returns an empty list.
 * Otherwise it opens SelectDevicesForThresholdsDialog with the three command parameter values.
 * Unlike the context-menu handler, it ignores the workbench selection and passes no devices.
 */
package com.obmenix.isxc.alert.ui.commands;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.SelectDevicesForThresholdsDialog;
import com.obmenix.isxc.device.model.device.IDeviceService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class AlertThresholdDialogHandler extends AbstractHandler {

	/**
	 * Must match the parameter ids declared for the command; they are shared with
	 * AlertThresholdContextMenuHandler.
	 */
	private static final String THRESHOLD_TYPE = "com.obmenix.isxc.alert.ui.commands.threshold_type";
	private static final String DATA_TYPE = "com.obmenix.isxc.alert.ui.commands.data_type";
	private static final String DISPLAY_NAME = "com.obmenix.isxc.alert.ui.commands.display_name";

	@Override
    public Object execute( final ExecutionEvent event ) throws ExecutionException {

	    final IDeviceService deviceService = (IDeviceService)PlatformUI.getWorkbench().getService(IDeviceService.class);

	    final boolean noAppliances = deviceService.getAllBotz(false).isEmpty();

	    if ( noAppliances == true ) {
	        MessageDialog.openInformation(
	            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
	            Messages.noNetbotzAppliancesDiscoveredTitle, 
	            Messages.noNetbotzAppliancesDiscoveredMessage
	        );
	    } else {

		    // Read only on the non-empty path; each may be null if the invocation omitted it.
		    final String thresholdType = event.getParameter(THRESHOLD_TYPE);
		    final String dataType = event.getParameter(DATA_TYPE);
		    final String displayName = event.getParameter(DISPLAY_NAME);
		
	        final SelectDevicesForThresholdsDialog dialog = 
	                new SelectDevicesForThresholdsDialog(
	                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
	                    thresholdType, dataType, displayName);
	                
            // Opened without checking its return code.
            dialog.open();
            
        }

	    return null;
    }   

}
