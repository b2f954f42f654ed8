/*
 * Deletes the composite sensors selected in the composite sensors view once the user confirms. The
 * selection is read from the active window's selection service, not from the event. Nothing
 * happens when there is no active window, when the first selected element is not a composite
 * sensor configuration, or when the user declines.
 */
package com.obmenix.isxc.compositesensors.ui.handlers;

import com.obmenix.isxc.compositesensors.ui.Messages;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DeleteCompositeSensorHandler extends AbstractHandler {
	private final ICompositeSensorService compositeSensorService = (ICompositeSensorService) PlatformUI
			.getWorkbench().getService(ICompositeSensorService.class);

	@SuppressWarnings("unchecked")
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();

		if (window != null) {
			ISelection selection = window
					.getSelectionService()
					.getSelection("com.obmenix.isxc.compositesensorsview");

			// Only the first element is type-checked; the whole list is then treated as
			// configurations.
			if ((selection instanceof StructuredSelection)
					&& ((StructuredSelection) selection).getFirstElement() instanceof CompositeSensorConfiguration) {
				Collection<CompositeSensorConfiguration> toDelete = ((StructuredSelection) selection)
						.toList();

				if (MessageDialog.openConfirm(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
								Messages.confirmDeleteTitle, 
								Messages.confirmDeleteMessage)) {
					// Sensors are deleted one service call at a time, in selection order.
					for (CompositeSensorConfiguration cs : toDelete) {
						compositeSensorService.deleteCompositeSensor(cs);
					}
				}
			}
		}

		return null;
	}
}
