/*
 * Prompts for a search text and selects each object in the active map view with a text field that
 * contains it, ignoring case. Devices match on label, location, hostname, IP address or model
 * name, read through IDeviceHelperService. Groups and sensors match on label only. Matches are
 * revealed and selected in the viewer; if there are none, an information dialog says so. Nothing
 * happens if the prompt is cancelled or the active part is not the map view.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.parts.DeviceEditPart;
import com.obmenix.isxc.maps.ui.internal.parts.DeviceGroupEditPart;
import com.obmenix.isxc.maps.ui.internal.parts.SensorEditPart;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.IWorkbenchPart;

public class FindDeviceHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {

		InputDialog dialog = new InputDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				Messages.findDeviceDialogTitle, Messages.findDeviceDialogMessage, "", null);//$NON-NLS-1$
		// The prompt has no validator, so the text may be empty; every string contains the empty
		// string, so an empty search matches each object with any non-null checked field.
		if (dialog.open() == IDialogConstants.OK_ID) {
			String searchString = dialog.getValue();
			IWorkbenchPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.getActivePart();
			// Uses the active part rather than a lookup by view id, so the command does nothing
			// while another part has focus.
			if (viewPart instanceof MapEditorView) {
				GraphicalViewer viewer = (GraphicalViewer) viewPart.getAdapter(GraphicalViewer.class);
				// The GEF edit part registry holds the viewer's edit parts keyed by model, so its
				// values give each displayed part.
				Map<?, ?> editPartRegistry = viewer.getEditPartRegistry();
				EditPart epToSelect = null;
				Collection<?> values = editPartRegistry.values();
				List<EditPart> selectObjects = new ArrayList<EditPart>();
				IDeviceHelperService deviceHelperService = (IDeviceHelperService) PlatformUI.getWorkbench()
						.getService(IDeviceHelperService.class);
				for (Object object : values) {
					if (object instanceof DeviceEditPart) {
						DeviceEditPart ep = (DeviceEditPart) object;
						Device device = (Device) ep.getModel();
						if (device != null) {
							// The field checks run in turn and any one match is enough, e.g.
							// searching "10.0" finds a device whose IP address contains it even
							// when its label does not.
							if (device.getLabel() != null
									&& device.getLabel().toLowerCase().contains(searchString.toLowerCase())) {
								epToSelect = ep;
							}

							if (deviceHelperService.getLocation(device) != null
									&& deviceHelperService.getLocation(device).toLowerCase()
											.contains(searchString.toLowerCase())) {
								epToSelect = ep;
							}

							if (deviceHelperService.getHostname(device) != null
									&& deviceHelperService.getHostname(device).toLowerCase()
											.contains(searchString.toLowerCase())) {
								epToSelect = ep;
							}

							if (deviceHelperService.getIpAddress(device) != null
									&& deviceHelperService.getIpAddress(device).toLowerCase()
											.contains(searchString.toLowerCase())) {
								epToSelect = ep;
							}

							if (deviceHelperService.getModelName(device) != null
									&& deviceHelperService.getModelName(device).toLowerCase()
											.contains(searchString.toLowerCase())) {
								epToSelect = ep;
							}

							// The contains check keeps each edit part in the list at most once.
							if (epToSelect != null && !selectObjects.contains(epToSelect)) {
								selectObjects.add(epToSelect);
							}
						}
					} else if (object instanceof DeviceGroupEditPart) {
						DeviceGroupEditPart ep = (DeviceGroupEditPart) object;
						DeviceGroup deviceGroup = (DeviceGroup) ep.getModel();
						if (deviceGroup != null) {
							if (deviceGroup.getLabel() != null
									&& deviceGroup.getLabel().toLowerCase().contains(searchString.toLowerCase())) {
								epToSelect = ep;
								selectObjects.add(epToSelect);
							}
						}
					} else if (object instanceof SensorEditPart) {
						SensorEditPart ep = (SensorEditPart) object;
						Sensor sensor = (Sensor) ep.getModel();
						if (sensor != null) {
							if (sensor.getLabel() != null
									&& sensor.getLabel().toLowerCase().contains(searchString.toLowerCase())) {
								epToSelect = ep;
								selectObjects.add(epToSelect);
							}
						}
					}
				}
				// Clearing first makes the search results replace the previous selection instead
				// of adding to it.
				viewer.deselectAll();
				// With exactly one match, epToSelect is that match, because it is only assigned
				// when a field matches.
				if (selectObjects.size() == 1) {
					viewer.reveal(epToSelect);
					viewer.select(epToSelect);
				} else if (selectObjects.size() > 1) {
					// With several matches the viewer scrolls to the first one found and selects
					// all of them together.
					viewer.reveal(selectObjects.get(0));
					viewer.setSelection(new StructuredSelection(selectObjects));
				} else if (selectObjects.isEmpty()) {
					MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							Messages.noDevicesFoundTitle, Messages.noDevicesFoundMessage);
				}
			}
		}

		return null;
	}
}
