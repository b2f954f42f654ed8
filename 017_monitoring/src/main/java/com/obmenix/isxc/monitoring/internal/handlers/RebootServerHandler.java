package com.obmenix.isxc.monitoring.internal.handlers;

import com.obmenix.isxc.monitoring.internal.Messages;
import com.obmenix.isxc.settings.model.server.ICentralServerService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Command handler that confirms with the user and then asks the central server service to reboot.
 * A static flag records that this client made the request, and CommunicationsService reads it to
 * choose the restart notice.
 */
public class RebootServerHandler extends AbstractHandler
{
	private static boolean isThisUser = false;
	
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		boolean confirm = MessageDialog.openConfirm(
				Display.getDefault().getActiveShell(), 
				Messages.confirmRebootTitle, 
				Messages.confirmRebootMessage);
		if (confirm)
		{
			ICentralServerService serverService = (ICentralServerService) PlatformUI.getWorkbench().getService(ICentralServerService.class);
			serverService.rebootServer();
			// The flag is set only after rebootServer returns; cancelling the dialog leaves it
			// unchanged.
			isThisUser = true;
		}
		return null;
	}
	
	@Override 
	public void dispose()
	{
		// Disposing the handler clears the flag, so later shutdown events show the standard notice
		// again.
		isThisUser = false;
		super.dispose();
	}
	
	public static boolean isThisUser()
	{
		return isThisUser;
	}

}
