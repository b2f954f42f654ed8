/*
 * Runs the edit flow by calling CompositeSensorHandler directly. It takes the first configuration
 * selected in the composite sensors view and resolves its sensor type to a filter whose classpath
 * is passed on. It then builds a synthetic event for the composite sensor command carrying that
 * classpath and the edit flag. The target handler reads the view's selection again itself, so only
 * the presence of the edit parameter and the classpath it receives matter. Nothing happens without
 * an active window or a composite sensor as the first selected element.
 */
package com.obmenix.isxc.compositesensors.ui.handlers;

import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class EditCompositeSensorHandler extends AbstractHandler {
	private final ISensorService sensorService = (ISensorService) PlatformUI
			.getWorkbench().getService(ISensorService.class);

	@SuppressWarnings("unchecked")
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();

		if (window != null) {
			ISelection selection = window.getSelectionService().getSelection(
					"com.obmenix.isxc.compositesensorsview");

			if ((selection instanceof StructuredSelection)
					&& ((StructuredSelection) selection).getFirstElement() instanceof CompositeSensorConfiguration) {
				CompositeSensorConfiguration sensor = (CompositeSensorConfiguration) ((StructuredSelection) selection)
						.getFirstElement();
				// The stored sensor type is turned into a filter and back into a classpath, so the
				// handler gets the form that getSensorTypeFilterFromClasspath accepts.
				SensorTypeFilter.IFilter sensorType = sensorService
						.getSensorTypeFilterFromClasspath(sensor.getSensorType());
				String classpath = sensorType.getClassPath();
				// A new handler instance is created for each call. Its constructor looks up its
				// own services, and its compositeType stays null, which the edit branch does not
				// use.
				final CompositeSensorHandler handler = new CompositeSensorHandler();
				IHandlerService handlerService = (IHandlerService) PlatformUI.getWorkbench().getService(IHandlerService.class);
				ICommandService commandService = (ICommandService) PlatformUI.getWorkbench().getService(ICommandService.class);
				Command editCommand = commandService.getCommand("com.obmenix.isxc.compositesensors.ui.compositeSensorCommand");

				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put(CompositeSensorHandler.GET_SENSOR_CLASSPATH, classpath);
				// The value "true" only has to be non-null, because CompositeSensorHandler tests
				// this key against null.
				parameters.put(CompositeSensorHandler.EDIT, String.valueOf(true));
				try {
					// The event has no trigger, and its application context is the handler
					// service's current evaluation state. Any ExecutionException from the edit
					// flow is ignored.
					handler.execute(new ExecutionEvent(editCommand, parameters, null, handlerService.getCurrentState()));
				} catch (ExecutionException e) {
				}
			
				handler.dispose();
			}
		}

		return null;
	}
}
