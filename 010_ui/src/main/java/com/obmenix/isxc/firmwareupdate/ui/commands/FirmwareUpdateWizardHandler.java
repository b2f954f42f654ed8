/*
 * Opens the firmware update dialog from an Eclipse command, but only after a license check passes;
 * otherwise it shows an information message instead.
 */
package com.obmenix.isxc.firmwareupdate.ui.commands;

import com.obmenix.isxc.firmwareupdate.ui.Messages;
import com.obmenix.isxc.firmwareupdate.ui.dialogs.FirmwareUpdateDialog;
import com.obmenix.isxc.settings.model.license.IsLicenseValidPropertyTester;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class FirmwareUpdateWizardHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
	    IsLicenseValidPropertyTester testLicenseValid = new IsLicenseValidPropertyTester();
	    
	    // The tester is called with all four arguments null, and only its boolean result decides
	    // which dialog appears.
	    boolean isLicenseValid = testLicenseValid.test(null, null, null, null);
	    
        if(isLicenseValid) {
    		//-- open firmware update wizard
            final Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            FirmwareUpdateDialog dialog = new FirmwareUpdateDialog(parentShell);
            dialog.open();
        } else {
            MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
                    Messages.licenseInvalidTitle, 
                    Messages.licenseInvalidMessage);
        }

		// Handlers return null from execute, because the command framework reserves the result
		// value.
		return null;
	}

}
