/*
 * Redoes the last undone command on the GEF command stack that the active view part supplies
 * through its adapter.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Handler to redo a move action
 */
public class RedoMoveHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ViewPart activePart = (ViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if (activePart != null) {
			CommandStack c = (CommandStack) activePart.getAdapter(CommandStack.class);
			// canRedo is false when nothing has been undone or the redo history was flushed, so
			// the call is skipped then.
			if(c != null && c.canRedo()){
				c.redo();
			}
		}
		return null;
	}
}
