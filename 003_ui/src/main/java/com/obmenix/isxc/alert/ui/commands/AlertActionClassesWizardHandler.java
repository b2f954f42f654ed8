/*
 * Command handler that opens the alert action wizard in a dialog, or shows an information message
 * instead when the device service's getAllBotz(false) returns an empty list. The steps must run in
 * order. create() builds the dialog and its buttons. The wizard is then registered for
 * page-changing and page-changed events and is handed the dialog's cancel button. Only then is the
 * dialog opened. The nested dialog subclass exposes the cancel button and fixes the shell width
 * after creation.
 */
package com.obmenix.isxc.alert.ui.commands;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.wizards.AlertActionWizard;
import com.obmenix.isxc.device.model.device.IDeviceService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AlertActionClassesWizardHandler extends AbstractHandler {

	@Override
    public Object execute( final ExecutionEvent event ) throws ExecutionException {

	    final IDeviceService deviceService = (IDeviceService)PlatformUI.getWorkbench().getService(IDeviceService.class);

	    // An empty result means there is nothing to configure, so the wizard is never built.
	    final boolean noAppliances = deviceService.getAllBotz(false).isEmpty();

	    if ( noAppliances == true ) {
	        MessageDialog.openInformation(
	            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
	            Messages.noNetbotzAppliancesDiscoveredTitle, 
	            Messages.noNetbotzAppliancesDiscoveredMessage
	        );
	    } else {

	        final AlertActionWizard wizard = new AlertActionWizard();

	        final AlertActionsWizardDialog dialog = 
                new AlertActionsWizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);

	        // Must come before getCancelButton(): JFace creates the button bar inside create(), so
	        // the cancel button does not exist before this call.
	        dialog.create();

	        dialog.addPageChangingListener(wizard);
	        dialog.addPageChangedListener(wizard);
	        
	        // Hands the live cancel button to the wizard so the wizard can act on it while pages
	        // change.
	        wizard.setCancelButton(dialog.getCancelButton());

	        dialog.open();
            
        }

	    // No result is returned to the command framework.
	    return null;
    }

    private static class AlertActionsWizardDialog extends WizardDialog {

		public AlertActionsWizardDialog(Shell parentShell, IWizard newWizard) {
	        super(parentShell, newWizard);
        }
	    
	    /**
	     * Works only after create() has run.
	     */
	    public Button getCancelButton() {
	    	return this.getButton(IDialogConstants.CANCEL_ID);
	    }
	    
	    @Override
	    public void create() {
	    	super.create();
	    	
	    	// Only the width is forced and the layout's height is kept; for example, a computed
	    	// 720x480 shell becomes 600x480.
	    	final int initialHeight = getShell().getSize().y;
	    	
	    	final int newWidth = 600;
	    	
	    	getShell().setSize( newWidth, initialHeight );
	    }
    }
}
