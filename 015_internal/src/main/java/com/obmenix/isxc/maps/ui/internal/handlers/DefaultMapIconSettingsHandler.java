/*
 * Opens the default map icon settings dialog on the active workbench window's shell, ignores the
 * dialog's return code and returns null.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import com.obmenix.isxc.maps.ui.internal.dialogs.DefaultMapIconSettingsDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class DefaultMapIconSettingsHandler extends AbstractHandler {

	public static final String ID = "com.obmenix.isxc.maps.ui.defaultMapIconSettings";//$NON-NLS-1$

	public Object execute(ExecutionEvent event) throws ExecutionException {
		DefaultMapIconSettingsDialog dialog = new DefaultMapIconSettingsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		dialog.open();

		return null;
	}
}
