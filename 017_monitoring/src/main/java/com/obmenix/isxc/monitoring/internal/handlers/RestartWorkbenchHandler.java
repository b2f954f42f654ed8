/*
 * Command handler that restarts the whole workbench when executed.
 */
package com.obmenix.isxc.monitoring.internal.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class RestartWorkbenchHandler extends AbstractHandler
{
public Object execute(ExecutionEvent event) throws ExecutionException
	{
		PlatformUI.getWorkbench().restart();
		
		return null;
	}
}
