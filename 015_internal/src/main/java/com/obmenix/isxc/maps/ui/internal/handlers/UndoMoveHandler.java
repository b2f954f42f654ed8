/*
 * Undoes the most recent command on the GEF command stack that the active view part supplies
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
 * Handler to handle undo request. 
 *
 */
public class UndoMoveHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ViewPart part = (ViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if (part != null) {
			CommandStack c = (CommandStack) part.getAdapter(CommandStack.class);
			// canUndo is false when the stack is empty or was flushed, as after a save, so undo is
			// then skipped.
			if(c != null && c.canUndo()){
				c.undo();
			}
		}
		return null;
	}

}
