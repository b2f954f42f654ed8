/*
 * Handles the command that opens the Ivan setup dialog, deciding what to do from the enabled flag
 * in the registration data cached by the workbench IIvanService. If the service is enabled, the
 * dialog opens at once. If not, the user is asked first; on consent the handler marks the service
 * enabled, sends that to the server, reloads the cached data and only then opens the dialog.
 */
package com.obmenix.isxc.ivan.ui.handlers;

import com.obmenix.isxc.ivan.ui.Messages;
import com.obmenix.isxc.ivan.ui.dialogs.IvanSetupDialog;
import com.obmenix.isxc.ivan.ui.model.IIvanService;
import com.obmenix.varlib.model.ivan.IvanRegistrationData;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class ConfigIvanDialogHandler extends AbstractHandler {

	
	/**
	 * The constructor.
	 */
	public ConfigIvanDialogHandler() {
	}
	
	/**
	 * Opens the Ivan setup dialog, first asking to enable the service
	 * if it is not enabled yet.
	 */
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IIvanService ivanService = (IIvanService) PlatformUI.getWorkbench().getService(IIvanService.class);
		IvanRegistrationData ivanRegistrationData = ivanService.getRegistrationData();
		// The service holds null when no registration fetch has succeeded, so a new object is
		// created to read the flag from and, if the user agrees, to send.
		if (ivanRegistrationData == null)
			ivanRegistrationData = new IvanRegistrationData();
		boolean ivanEnabled = ivanRegistrationData.isServiceEnabled();
		if(ivanEnabled) {
			IvanSetupDialog ivanSetupDialog = new IvanSetupDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			ivanSetupDialog.open();
		}
		else {
			boolean doContinue = MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
					Messages.talkToIvanTitle, Messages.talkToIvanMessage);
			if(doContinue) {
				// The update is sent before the reload so that getLatestIvanInfo reads back data
				// that already carries the enabled flag; answering No changes nothing and opens no
				// dialog.
				ivanRegistrationData.setServiceEnabled(true);
				ivanService.updateIvanRegistrationData(ivanRegistrationData);
				// refresh the cached Ivan info from the server
				ivanService.getLatestIvanInfo();
				IvanSetupDialog ivanSetupDialog = new IvanSetupDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				ivanSetupDialog.open();
			}
		}
		return null;
	}
}
