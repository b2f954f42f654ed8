/*
 * Command handler that opens the alert profile wizard in a plain JFace wizard dialog, or shows an
 * information message if getAllBotz(false) returns an empty list. The wizard is registered on the
 * dialog as both page-changing and page-changed listener between create() and open(). Unlike the
 * alert action handler, it neither resizes the shell nor passes the cancel button to the wizard.
 */
package com.obmenix.isxc.alert.ui.commands;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.wizards.AlertProfileWizard;
import com.obmenix.isxc.device.model.device.IDeviceService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class AlertProfileWizardHandler extends AbstractHandler {

	@Override
    public Object execute( final ExecutionEvent event ) throws ExecutionException {

	    final IDeviceService deviceService = (IDeviceService)PlatformUI.getWorkbench().getService(IDeviceService.class);

	    // An empty list sends control to the message branch, and no wizard is created.
	    final boolean noAppliances = deviceService.getAllBotz(false).isEmpty();

	    if ( noAppliances == true ) {
	        MessageDialog.openInformation(
	            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
	            Messages.noNetbotzAppliancesDiscoveredTitle, 
	            Messages.noNetbotzAppliancesDiscoveredMessage
	        );
	    } else {

	        final AlertProfileWizard wizard = new AlertProfileWizard();

	        final WizardDialog dialog = 
	            new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
	        // Builds the shell and the first page before the listeners are attached.
	        dialog.create();

	        dialog.addPageChangingListener(wizard);
	        dialog.addPageChangedListener(wizard);


	        // JFace dialogs block on open by default, so this returns when the wizard closes; its
	        // return code is ignored.
	        dialog.open();
	    }

	    return null;
    }

}
