/*
 * Handles the sync command by opening a ForceSyncDialog on the active workbench window's shell;
 * the handler keeps no state between calls.
 */
package com.obmenix.isxc.ivan.ui.handlers;

import com.obmenix.isxc.ivan.ui.dialogs.ForceSyncDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class SyncIvanHandler extends AbstractHandler {

	
	/**
	 * The constructor.
	 */
	public SyncIvanHandler() {
	}
	
	/**
	 * Opens the force sync dialog.
	 */
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ForceSyncDialog ivanSetupDialog = new ForceSyncDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		ivanSetupDialog.open();
		// The command has no result to hand back, so null is always returned.
		return null;
	}
}
