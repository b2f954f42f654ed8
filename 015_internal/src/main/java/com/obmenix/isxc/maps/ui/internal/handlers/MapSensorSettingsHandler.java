/*
 * Opens the sensor settings dialog for the map shown in the map view, preselecting the devices and
 * sensors in the workbench selection. It acts only when the active part and the view found by the
 * map view id are both MapEditorView instances. It then scans the selection, opens the dialog and
 * brings the map view back, all inside a busy indicator. Devices add their own id to the
 * preselection, and sensors add their pod id and own id joined by a semicolon.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.ui.internal.dialogs.MapSensorSettingsDialog;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.varlib.impl.PersistentImpl;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class MapSensorSettingsHandler extends AbstractHandler {

	public static final String ID = "com.obmenix.isxc.maps.mapSensorSettingsCommand"; //$NON-NLS-1$
	
	/**
	 * Separator placed between a sensor's pod id and its own id in the keys passed to the dialog.
	 */
	protected static final String SEMI_COLON = ";";
	
	/**
	 * Opens the sensor settings dialog for the map shown in the map view.
	 */
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ViewPart activePart = (ViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if(activePart instanceof MapEditorView){
			IViewPart sourceViewer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.obmenix.isxc.maps.ui.mapview");
			if (sourceViewer instanceof MapEditorView) {
				// get the view part and cast it
				MapEditorView mapEditorView = (MapEditorView) sourceViewer;
				final ICustomMapObservable customMap = mapEditorView
						.getSelectedMap();
				// BusyIndicator.showWhile runs the runnable on the calling thread and shows the
				// busy cursor until it returns, so the dialog opens inside it.
				BusyIndicator.showWhile(Display.getDefault(),new Runnable() {
					public void run() {
						//only open this if we have a map in the view
						if(customMap != null){
							//collect the ids of the selected devices and sensors
							List<String> selectedDeviceList  = new ArrayList<String>();
							
							ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
							if(selection instanceof StructuredSelection){
								// The scan runs only when the first selected element is a
								// PersistentImpl, and every element is then read as one.
								if (((StructuredSelection) selection).getFirstElement() instanceof PersistentImpl) {
									StructuredSelection ss = (StructuredSelection) selection;
									for (Iterator deviceIt = ss.iterator(); deviceIt.hasNext();) {
										PersistentImpl isDevice = (PersistentImpl) deviceIt.next();
										String idToCheck = null;
										if( isDevice instanceof Device){
											idToCheck = isDevice.getId();
										}else if( isDevice instanceof Sensor){
											// For example, a sensor with pod id P1 and id S3
											// yields the key P1;S3, while a device yields just its
											// id.
											idToCheck = ((Sensor) isDevice).getPodId() + SEMI_COLON + isDevice.getId();
										}
										// Elements that are neither devices nor sensors leave the
										// key null and are skipped, and a key already in the list
										// is not added a second time.
										if(idToCheck != null && !selectedDeviceList.contains(idToCheck)){		
											selectedDeviceList.add(idToCheck);
										}
									}
								}
							}
							
							MapSensorSettingsDialog mapSettingsDialog = new MapSensorSettingsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),customMap,selectedDeviceList);
							
							mapSettingsDialog.open();
							try {
								// Brings the map view back to the front after the dialog returns;
								// any failure here is swallowed so the command still completes.
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.obmenix.isxc.maps.ui.mapview");
								
							} catch (Exception e) {
								//ignore
							}
						}
					}
				});
				
			}
		}
		return null;
	}

}
