/*
 * Turns edit mode changes into workbench UI refreshes. startListening registers one listener with
 * the workbench's IEditModeManager service. Each state change asks the evaluation service to
 * re-check the isEditMode property and the command service to refresh elements of the editMode
 * command for the active window. stopListening looks the service up again and removes the same
 * listener instance.
 */
package com.obmenix.isxc.maps.ui.internal.views.editmode;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.services.IEvaluationService;

public class EditModeEvaluator {

	private final EditModeListener editModeListener;

	public EditModeEvaluator() {
		editModeListener = new EditModeListener();
	}
	
	/**
	 * Starts listening for changes to the edit mode. Depending on that, a re-evaluation of the menu items will be performed.
	 */
	public void startListening() {
		IEditModeManager editModeManager = PlatformUI.getWorkbench().getService(IEditModeManager.class);
		// The service lookup can return null; then no listener is added and the evaluator never
		// refreshes anything.
		if (editModeManager != null) {
			editModeManager.addEditModeListener(editModeListener);
		}
	}

	/**
	 * Stops listening for changes to the edit mode
	 */
	public void stopListening() {
		IEditModeManager editModeManager = PlatformUI.getWorkbench().getService(IEditModeManager.class);
		if (editModeManager != null) {
			editModeManager.removeEditModeListener(editModeListener);
		}
	}

	private static class EditModeListener implements IEditModeListener {

		@Override
		public void stateChanged(boolean isEditMode) {
			// The new value is not passed on; only refresh requests are issued.
			evaluate();
		}

		private void evaluate() {
			((IEvaluationService) PlatformUI.getWorkbench().getAdapter(IEvaluationService.class)).requestEvaluation("com.obmenix.isxc.maps.ui.isEditMode");

			@SuppressWarnings({ "rawtypes", "unchecked" })
			final Map filter = new HashMap();
			// Keying the filter by the workbench window class limits refreshElements to UI
			// elements of the active window.
			filter.put(IWorkbenchWindow.class.getName(), PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			ICommandService commandService = (ICommandService) PlatformUI.getWorkbench().getAdapter(ICommandService.class);
			commandService.refreshElements("com.obmenix.isxc.maps.ui.editMode", filter);			
		}
	}
}
