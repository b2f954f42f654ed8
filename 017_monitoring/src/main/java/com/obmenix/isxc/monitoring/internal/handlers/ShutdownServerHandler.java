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
 * Command handler that asks for confirmation and then tells the central server service to shut the
 * server down.
 */
public class ShutdownServerHandler extends AbstractHandler
{
	
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		boolean confirm = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages.confirmShutdownTitle, Messages.confirmShutdownMessage);
		// Cancelling does nothing. Unlike the reboot handler, this sets no flag, so the resulting
		// shutdown event is handled as if another user caused it.
		if (confirm)
		{
			ICentralServerService serverService = (ICentralServerService) PlatformUI.getWorkbench().getService(ICentralServerService.class);
			serverService.shutdownServer();
		}
		return null;
	}

}
