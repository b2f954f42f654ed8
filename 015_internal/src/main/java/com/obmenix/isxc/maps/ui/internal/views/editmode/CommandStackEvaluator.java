package com.obmenix.isxc.maps.ui.internal.views.editmode;

import java.util.EventObject;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;

/**
 * Handles refreshing the enabled/disabled state of the menu items/toolbar buttons related to edit commands.
 */
public class CommandStackEvaluator {

	private final CommandStack commandStack;
	private final MapViewCommandStackListener commandStackListener;

	public CommandStackEvaluator(CommandStack commandStack) {
		this.commandStack = commandStack;
		this.commandStackListener = new MapViewCommandStackListener();
	}

	/**
	 * Starts listening for changes to the command stack. Depending on that, a re-evaluation of the menu items will be performed.
	 */
	public void startListening() {
		// The same listener object is registered under both listener interfaces, so stopListening
		// removes exactly what this adds.
		commandStack.addCommandStackListener(commandStackListener);
		commandStack.addCommandStackEventListener(commandStackListener);		
	}

	/**
	 * Stops listening for changes to the command stack
	 */
	public void stopListening() {
		commandStack.removeCommandStackListener(commandStackListener);
		commandStack.removeCommandStackEventListener(commandStackListener);
	}

	/**
	 * Hears both the plain change notification and the detailed stack event. Either one asks the
	 * workbench to re-evaluate the undo and redo property testers.
	 */
	private static class MapViewCommandStackListener implements CommandStackListener, CommandStackEventListener {

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.gef.commands.CommandStackListener#commandStackChanged(java.util.EventObject)
		 */
		@Override
		public void commandStackChanged(EventObject event) {
			evaluate();
		}
	
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.gef.commands.CommandStackEventListener#stackChanged(org.eclipse.gef.commands.CommandStackEvent)
		 */
		@Override
		public void stackChanged(CommandStackEvent event) {
			evaluate();
		}

		/**
		 * One stack change can trigger both callbacks, so evaluation may be requested twice.
		 * Repeating it only recomputes the same enablement.
		 */
		private void evaluate() {
			((IEvaluationService) PlatformUI.getWorkbench().getAdapter(IEvaluationService.class)).requestEvaluation("com.obmenix.isxc.maps.ui.canRedo");
			((IEvaluationService) PlatformUI.getWorkbench().getAdapter(IEvaluationService.class)).requestEvaluation("com.obmenix.isxc.maps.ui.canUndo");
		}

	}
}
