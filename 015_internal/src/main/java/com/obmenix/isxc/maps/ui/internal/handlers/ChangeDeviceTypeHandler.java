/*
 * Opens the device type settings dialog for the first selected object that adapts to a Device.
 * After OK, it refreshes the map view's edit parts for that device so their figures show the new
 * type.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import com.obmenix.isxc.device.ui.dialogs.DeviceTypeSettingsDialog;
import com.obmenix.isxc.maps.ui.internal.parts.DeviceEditPart;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.varlib.model.devices.Device;

import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ChangeDeviceTypeHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEvaluationContext applicationContext = (IEvaluationContext) event.getApplicationContext();
		Object selection = applicationContext.getDefaultVariable();
		// The evaluation context's default variable holds the current selection; only its first
		// element is used, so with three devices selected only the first is edited.
		if (selection instanceof Collection) {
			@SuppressWarnings("rawtypes")
			Collection collection = (Collection) selection;
			Object data = collection.iterator().next();
			// The adapter manager lets edit parts and other selection objects stand in for a
			// Device; when no adapter exists the result is null and nothing happens.
			Device device = (Device) Platform.getAdapterManager().getAdapter(data, Device.class);
			if (device != null) {
				DeviceTypeSettingsDialog changeTypeDialog = new DeviceTypeSettingsDialog(Display.getDefault().getActiveShell(), device);
				int response = changeTypeDialog.open();
				// Cancel leaves the map untouched.
				if (response == Dialog.OK) {
					MapEditorView mapView = (MapEditorView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().findView("com.obmenix.isxc.maps.ui.mapview");//$NON-NLS-1$
					DeviceEditPart editPart = null;
					@SuppressWarnings("rawtypes")
					Collection values = mapView.getGraphicalViewer().getVisualPartMap().values();
					// Every DeviceEditPart whose model id equals the device's id is refreshed, so
					// several figures of the same device are all updated.
					for (Object object : values) {
						if (object instanceof DeviceEditPart) {
							editPart = (DeviceEditPart) object;
							if(editPart.getModelId().equals(device.getId())) {
								editPart.refresh();
							}
						}
					}
				}
			}
		}
		return null;
	}
}
