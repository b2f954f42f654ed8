/*
 * Gathers the items that can be put back on the selected map and hands them to AddBackToMapDialog.
 * These are groups and devices named in the map's ignore ids, plus devices and sensors of the
 * map's device group that have no figure on the map. execute recreates three result sets, runs
 * setupData inside a forked progress dialog, then opens the dialog with those sets. setupData also
 * stores the device service in a field that testIfDeviceBelongs reads, so testIfDeviceBelongs must
 * only run after setupData has set it. A loading error is shown in an error dialog, and the
 * add-back dialog is then not opened.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import com.obmenix.botzware.interfaces.nbVarString;
import com.obmenix.botzware.interfaces.nbVarStringList;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.dialogs.AddBackToMapDialog;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.varlib.impl.PersistentImpl;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class AddBackToMapHandler extends AbstractHandler {

	/**
	 * Joins a sensor's pod id and sensor id into the key the map uses for sensor children, e.g.
	 * pod "p1" and sensor "s2" give "p1;s2".
	 */
	private static final String SEMI_COLON = ";";//$NON-NLS-1$

	/**
	 * Filled by setupData on the worker thread and read by execute once the progress dialog
	 * returns; replaced with new sets on each execution.
	 */
	private Collection<PersistentImpl> devices;
	private Collection<PersistentImpl> groups;
	private Collection<PersistentImpl> sensors;
	/**
	 * Assigned in setupData; testIfDeviceBelongs uses it, so it must not be called before
	 * setupData.
	 */
	private IDeviceService deviceService;

	public Object execute(ExecutionEvent event) throws ExecutionException {

		final MapEditorView mapView = (MapEditorView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.obmenix.isxc.maps.ui.mapview");//$NON-NLS-1$
		// Nothing happens if the map view is not open or no map is selected.
		if (mapView != null && mapView.getSelectedMap() != null) {
			// Sets, so that adding the same object twice, from both the ignore list and the group
			// scan, leaves one entry.
			devices = new HashSet<PersistentImpl>();
			groups = new HashSet<PersistentImpl>();
			sensors = new HashSet<PersistentImpl>();

			ProgressMonitorDialog progDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.loadingAddToMapInfo, IProgressMonitor.UNKNOWN);
					setupData(mapView);
					monitor.done();
				}
			};
			try {
				// fork=true runs setupData off the UI thread, and cancelable=false gives the user
				// no cancel button; run blocks until the runnable ends, so the sets are complete
				// before the dialog below opens.
				progDialog.run(true, false, runnable);
			} catch (InvocationTargetException e) {
				// Exceptions thrown inside setupData arrive wrapped; the cause is shown as text,
				// and returning skips the add-back dialog.
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				MessageDialog.openError(HandlerUtil.getActiveShell(event), Messages.loadingAddToMapInfo, String.valueOf(cause));
				return null;
			} catch (InterruptedException e) {
			}

			AddBackToMapDialog dialog = new AddBackToMapDialog(HandlerUtil.getActiveShell(event), mapView.getSelectedMap(), devices, groups, sensors);
			dialog.open();
		}
		return null;
	}

	/**
	 * Collects the ignored groups and devices and the devices and sensors of the
	 * map's group that are not yet on the map.
	 */
	private void setupData(MapEditorView mapView) {
		// Kept in a field because testIfDeviceBelongs reads it.
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		IDeviceGroupService groupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		ISensorService sensorService = (ISensorService) PlatformUI.getWorkbench().getService(ISensorService.class);

		// Null when the map's group id is not a key of the group map; the group scan further down
		// is then skipped.
		DeviceGroup deviceGroup = (DeviceGroup) groupService.getGroups().get(mapView.getSelectedMap().getMap().getDeviceGroupId());
		nbVarStringList idsToIgnore = mapView.getSelectedMap().getMap().getIdsToIgnore();
		if (idsToIgnore != null) {
			// Ignore ids may name either groups or devices, so the list is scanned once for each
			// kind.
			for (nbVarString id : idsToIgnore) {
				if (groupService.getGroups().get(id.getValue()) != null) {
					groups.add((PersistentImpl) groupService.getGroups().get(id.getValue()));
				}
			}
			for (nbVarString id : idsToIgnore) {
				// An ignored device is offered only if it is still in the map's group after the
				// removeWallbotsPods filter.
				if (deviceService.getDevice(id.getValue()) != null && testIfDeviceBelongs(deviceGroup, id.getValue())) {
					devices.add((PersistentImpl) deviceService.getDevice(id.getValue()));
				}
			}
		}

		if (deviceGroup != null) {
			// Collects the id of every filtered group device, on the map or not, so their sensors
			// can be looked up in one call.
			ArrayList<String> deviceId = new ArrayList<String>();
			Collection<Device> deviceListFromGroup = deviceService.getDeviceListFromGroup(deviceGroup);
			Collection<Device> filteredDeviceList = deviceService.removeWallbotsPods(deviceListFromGroup);
			Set<String> childIds = mapView.getSelectedMap().getChildrenIds();
			for (Device device : filteredDeviceList) {
				// Devices whose id is already among the map's child ids are skipped.
				if (!childIds.contains(device.getId()) && testIfDeviceBelongs(deviceGroup, device.getId())) {
					devices.add((PersistentImpl) device);
				}
				deviceId.add(device.getId());
			}
			Collection<Sensor> newSensors = sensorService.getSensors(deviceId);
			for (Sensor curSensor : newSensors) {
				// A sensor counts as shown on the map only if its combined podId;sensorId key is
				// among the child ids.
				String deviceSensorId = curSensor.getPodId() + SEMI_COLON + curSensor.getId();
				if (!childIds.contains(deviceSensorId)) {
					((Collection) sensors).add(curSensor);
				}
			}
		}
	}

	/**
	 * This method returns if the device of the id supplied belongs to the group
	 * of devices supplied
	 */
	private boolean testIfDeviceBelongs(DeviceGroup deviceGroup, String id) {
		// Each call fetches and filters the group's device list again and matches by id, so the
		// work per call grows with the group size.
		Device testDevice = deviceService.getDevice(id);
		Collection<Device> deviceListFromGroup = deviceService.getDeviceListFromGroup(deviceGroup);
		Collection<Device> filteredDeviceList = deviceService.removeWallbotsPods(deviceListFromGroup);
		boolean found = false;
		for (Device device : filteredDeviceList) {
			if (device.getId().equals(testDevice.getId())) {
				found = true;
				break;
			}
		}
		return found;
	}
}
