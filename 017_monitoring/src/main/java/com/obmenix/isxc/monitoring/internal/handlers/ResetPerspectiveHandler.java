package com.obmenix.isxc.monitoring.internal.handlers;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Command handler that resets the active window's perspective. It creates a fresh
 * reset-perspective action on each run and keeps the last one so it can be disposed.
 */
public class ResetPerspectiveHandler implements IHandler
{

	/**
	 * Disposed and replaced on every execute, and disposed once more in dispose.
	 */
	private ActionFactory.IWorkbenchAction resetAction = null;
	
	/**
	 * Enablement and handled state are constantly true, so listeners never need notifying.
	 */
	public void addHandlerListener(IHandlerListener handlerListener)
	{
		// nothing to listen for
	}

	public void dispose()
	{
		if (resetAction != null)
		{
			resetAction.dispose();
		}
	}

	/**
	 * Executes the reset perspective action
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		if (resetAction != null)
		{
			resetAction.dispose();
		}
		// getActiveWorkbenchWindowChecked throws ExecutionException when the event has no active
		// window, so nothing is reset then.
		resetAction = ActionFactory.RESET_PERSPECTIVE.create(HandlerUtil.getActiveWorkbenchWindowChecked(event));
		resetAction.run();
		return null;
	}

	public boolean isEnabled()
	{
		return true;
	}

	public boolean isHandled()
	{
		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener)
	{
		// nothing
	}

}
