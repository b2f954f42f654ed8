/*
 * Turns the composite-sensor command into one of three flows, chosen by the command parameters and
 * the current selection. An edit request opens the dialog for the first selected composite sensor,
 * after checking that its contained sensors can be reached. Otherwise the add-sensor wizard runs
 * with a starting page that depends on whether device groups, plain devices or nothing was
 * selected. Whenever the user confirms the wizard, the selected sensors, name, destination group
 * and units are passed to the composite sensor service. The helper at the end decides access for
 * the edit flow from admin status, sensor availability and device configuration permission.
 */
package com.obmenix.isxc.compositesensors.ui.handlers;

import com.obmenix.isxc.compositesensors.ui.CompositeSensorDialog;
import com.obmenix.isxc.compositesensors.ui.CompositeSensorsView;
import com.obmenix.isxc.compositesensors.ui.Messages;
import com.obmenix.isxc.compositesensors.ui.wizards.AddSensorWizard;
import com.obmenix.isxc.compositesensors.ui.wizards.AddSensorWizardDialog;
import com.obmenix.isxc.compositesensors.ui.wizards.ChooseDeviceGroupToGoPage;
import com.obmenix.isxc.compositesensors.ui.wizards.ChooseDeviceGroupsPage;
import com.obmenix.isxc.compositesensors.ui.wizards.ChooseDevicesPage;
import com.obmenix.isxc.compositesensors.ui.wizards.ChooseSensorsPage;
import com.obmenix.isxc.compositesensors.ui.wizards.SensorNamePage;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;
import com.netbotz.model.customsensor.CompositeSensorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class CompositeSensorHandler extends AbstractHandler {
	/**
	 * Command parameter keys read in execute; the edit key only has to be present, because its
	 * value is never checked.
	 */
	public static final String GET_SENSOR_CLASSPATH = "com.obmenix.isxc.compositesensors.ui.commands.parameter.classpath";
	public static final String EDIT = "com.obmenix.isxc.compositesensors.commands.parameter.edit";

	/**
	 * Services are looked up from the workbench when the handler is constructed, so instances can
	 * only be created while the workbench is running.
	 */
	private final ISensorService sensorService = (ISensorService) PlatformUI
			.getWorkbench().getService(ISensorService.class);
	private final IDeviceService deviceService = (IDeviceService) PlatformUI
			.getWorkbench().getService(IDeviceService.class);
	private final IPermissionsService permissionService = (IPermissionsService) PlatformUI
			.getWorkbench().getService(IPermissionsService.class);
	private final ICompositeSensorService compositeSensorService = (ICompositeSensorService) PlatformUI
			.getWorkbench().getService(ICompositeSensorService.class);
	/**
	 * Both fields are overwritten by each execute call and then read by the wizard and create
	 * paths later in that same call.
	 */
	private String classpath;
	private CompositeSensorType compositeType;

	@SuppressWarnings("unchecked")
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		
		// The type parameter is read only for create requests: "average" maps to AVERAGE and
		// "total" maps to SUM. Any other value leaves compositeType as it was, which is null on a
		// fresh handler such as the one built by EditCompositeSensorHandler.
		if (event.getParameter(CompositeSensorHandler.EDIT) == null) {
			if (event.getParameter("com.obmenix.isxc.compositesensors.ui.commands.parameter.type")
					.equals("average")) {
				compositeType = CompositeSensorType.AVERAGE;
			} else if (event.getParameter("com.obmenix.isxc.compositesensors.ui.commands.parameter.type")
					.equals("total")) {
				compositeType = CompositeSensorType.SUM;
			}
		}
		classpath = event.getParameter(CompositeSensorHandler.GET_SENSOR_CLASSPATH);

		// The active part id and the context-menu selection decide between the device flow and the
		// flow with no selection below.
		final String viewId = HandlerUtil.getActivePartId(event);
		final StructuredSelection ss = (StructuredSelection) HandlerUtil
				.getActiveMenuSelection(event);
		// The edit flow works on the composite sensors view's current selection rather than on the
		// event's selection. It takes the first selected configuration when several are selected.
		if (event.getParameter(CompositeSensorHandler.EDIT) != null) { // edit
			CompositeSensorsView csView = (CompositeSensorsView) PlatformUI
					.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView("com.obmenix.isxc.compositesensorsview");
			Collection<CompositeSensorConfiguration> css = csView
					.getSelectedSensors();
			CompositeSensorConfiguration cs = css.iterator().next();

			// When access fails, the message shown depends on the cause: sensors still loading, or
			// no admin access to the sensors the composite contains.
			if (areContainedSensorsAvailable(cs)) {
				CompositeSensorDialog csd = new CompositeSensorDialog(PlatformUI
						.getWorkbench().getActiveWorkbenchWindow().getShell(), cs);
				csd.open();
			} else {
			    if (sensorService.isLoading()) {
			        MessageDialog.openInformation(PlatformUI.getWorkbench()
				        .getActiveWorkbenchWindow().getShell(), Messages.sensorsLoadingTitle, Messages.sensorsLoadingMessage);
			    } else {
			        MessageDialog.openInformation(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), Messages.noAdminAccessToContainedSensorsErrorTitle, Messages.noAdminAccessToContainedSensorsErrorMessage);
			    }
			}
		} else if (ss != null
				&& !viewId.equals("com.obmenix.isxc.compositesensorsview")) { // device or group
																// selected
			final StructuredSelection deviceSelection = (StructuredSelection) PlatformUI
					.getWorkbench().getActiveWorkbenchWindow()
					.getSelectionService().getSelection(viewId);
			// Elements are read from the active part's selection, not from the menu selection.
			// Elements that are neither Device nor DeviceGroup are skipped.
			Collection<Object> objects = deviceSelection.toList();
			Collection<Device> devices = new ArrayList<Device>();
			List<DeviceGroup> deviceGroups = new ArrayList<DeviceGroup>();
			boolean hasGroup = false;
			boolean hasDevice = false;

			for (Object o : objects) {
				if (o instanceof Device) {
					devices.add((Device) o);
					hasDevice = true;
				} else if (o instanceof DeviceGroup) {
					deviceGroups.add((DeviceGroup) o);

					// Each group also adds its member devices, so a mixed selection can fall
					// through to the device wizard with those members included.
					devices
							.addAll(deviceService
									.getDeviceListFromGroup((DeviceGroup) o));
					hasGroup = true;
				}
			}

			boolean both = hasDevice && hasGroup;

			// The group wizard, which starts on the device page, runs only when groups alone were
			// selected. For example, one group plus one device sets both, so the device wizard
			// below runs instead, with the device and the group's members.
			if (!deviceGroups.isEmpty() && !both) {
				AddSensorWizard asw = new AddSensorWizard(sensorService
						.getSensorTypeFilterFromClasspath(classpath), "",
						compositeType, "choosedevicepages");
				asw.setCreate(true);
				AddSensorWizardDialog dialog = new AddSensorWizardDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell(), asw);
				dialog.create();

				ChooseDevicesPage cdp = (ChooseDevicesPage) asw
						.getPage("choosedevicepages");
				ChooseSensorsPage csp = (ChooseSensorsPage) asw
						.getPage("choosesensorspage");
				SensorNamePage snp = (SensorNamePage) asw.getPage("sensornamepage");
				ChooseDeviceGroupToGoPage cdgtogp = (ChooseDeviceGroupToGoPage) asw
						.getPage("choosegrouptogopage");
				// Headers and listeners are set up after dialog.create() and before open().
				// Page-changing listeners go on the choosing pages, and page-changed listeners go
				// on the name page and the wizard.
				cdgtogp.createHeader();
				cdp.createHeader();
				csp.createHeader();

				dialog.addPageChangingListener(cdp);
				dialog.addPageChangingListener(csp);
				dialog.addPageChangedListener(snp);
				dialog.addPageChangedListener(asw);

				// Only the selected groups are handed to the device page; the members gathered
				// above are not used in this path.
				cdp.setGroups(deviceGroups);

				int ok = dialog.open();

				if (ok == Window.OK) {
					// The HashSet drops duplicate sensors before their ids are gathered. Units
					// come from the first sensor the set yields, so with mixed units the pick
					// follows hash order.
					HashSet<Sensor> sensorSet = new HashSet<Sensor>();
					sensorSet.addAll(asw.getSensors());
					Set<String> ids = new HashSet<String>();

					for (Sensor sensor : sensorSet) {
						ids.add(sensor.getId());
					}

					String sensorName = asw.getSensorName();
					String deviceGroupId = asw.getDestinationDeviceGroup()
							.getId();
					String unitsId = "";

					if (!sensorSet.isEmpty()) {
						Sensor s = sensorSet.iterator().next();
						// Display units take priority and raw units are the fallback. If the
						// wizard returned no sensors, unitsId stays "".
						unitsId = s.getString("nbDisplayUnitsID");

						if (unitsId == null) {
							unitsId = s.getString("nbUnitsID");
						}
					}

					// The type filter is looked up again from the same classpath the wizard was
					// built with.
					compositeSensorService.createCompositeSensor(ids,
							sensorName, compositeType, sensorService
									.getSensorTypeFilterFromClasspath(classpath),
							unitsId, deviceGroupId);
				}
			} else if (!devices.isEmpty()) {
				// Children of each selected Bot are gathered in a separate list and added after
				// the loop, because adding to devices while iterating over it would fail.
				Collection<Device> botchildz = new ArrayList<Device>();

				for (Device device : devices) {
					if (device instanceof Bot) {
						botchildz.addAll(deviceService.getChildren((Bot) device));
					}
				}

				devices.addAll(botchildz);

				// This wizard starts on the sensor page, so it sees the devices passed to it in
				// setDevices below.
				AddSensorWizard asw = new AddSensorWizard(sensorService
						.getSensorTypeFilterFromClasspath(classpath), "",
						compositeType, "choosesensorspage");
				asw.setCreate(true);

				AddSensorWizardDialog dialog = new AddSensorWizardDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell(), asw);
				dialog.create();

				ChooseSensorsPage csp = (ChooseSensorsPage) asw
						.getPage("choosesensorspage");
				SensorNamePage snp = (SensorNamePage) asw.getPage("sensornamepage");
				ChooseDeviceGroupToGoPage cdgtogp = (ChooseDeviceGroupToGoPage) asw
						.getPage("choosegrouptogopage");
				cdgtogp.createHeader();
				csp.createHeader();
				csp.setDevices(devices);

				dialog.addPageChangingListener(csp);
				dialog.addPageChangedListener(snp);
				dialog.addPageChangedListener(asw);

				int ok = dialog.open();

				if (ok == Window.OK) {
					HashSet<Sensor> sensorSet = new HashSet<Sensor>();
					sensorSet.addAll(asw.getSensors());
					Set<String> ids = new HashSet<String>();

					for (Sensor sensor : sensorSet) {
						ids.add(sensor.getId());
					}

					String sensorName = asw.getSensorName();
					String deviceGroupId = asw.getDestinationDeviceGroup()
							.getId();
					String unitsId = "";

					if (!sensorSet.isEmpty()) {
						Sensor s = sensorSet.iterator().next();
						unitsId = s.getString("nbDisplayUnitsID");

						if (unitsId == null) {
							unitsId = s.getString("nbUnitsID");
						}
					}

					compositeSensorService.createCompositeSensor(ids,
							sensorName, compositeType, sensorService
									.getSensorTypeFilterFromClasspath(classpath),
							unitsId, deviceGroupId);
				}
			}

			// After either wizard ends, confirmed or cancelled, the composite sensors view is
			// brought forward. A failure to open it is ignored.
			try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				 .getActivePage().showView("com.obmenix.isxc.compositesensorsview");
			}catch(PartInitException e) {
				// do nothing
			}
		} else { // devices not selected
			// With nothing selected, or when the menu was opened in the composite sensors view
			// itself, the full wizard runs from group selection onward, using the constructor
			// without a start page.
			AddSensorWizard asw = new AddSensorWizard(sensorService
					.getSensorTypeFilterFromClasspath(classpath), "",
					compositeType);
			asw.setCreate(true);
			
			AddSensorWizardDialog dialog = new AddSensorWizardDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getShell(), asw);
			dialog.create();
			
			ChooseDeviceGroupsPage cdgp = (ChooseDeviceGroupsPage) asw
					.getPage("choosedevicegroupspage");
			ChooseDevicesPage cdp = (ChooseDevicesPage) asw
					.getPage("choosedevicepages");
			ChooseSensorsPage csp = (ChooseSensorsPage) asw
					.getPage("choosesensorspage");
			SensorNamePage snp = (SensorNamePage) asw.getPage("sensornamepage");
			ChooseDeviceGroupToGoPage cdgtogp = (ChooseDeviceGroupToGoPage) asw
					.getPage("choosegrouptogopage");
			cdgp.createHeader();
			cdp.createHeader();
			csp.createHeader();
			cdgtogp.createHeader();

			// Each choosing page is registered as a page-changing listener in wizard order, so
			// each page can react before the user moves past it.
			dialog.addPageChangingListener(cdgp);
			dialog.addPageChangingListener(cdp);
			dialog.addPageChangingListener(csp);
			dialog.addPageChangedListener(snp);
			dialog.addPageChangedListener(asw);

			int ok = dialog.open();

			if (ok == Window.OK) {
				HashSet<Sensor> sensorSet = new HashSet<Sensor>();
				sensorSet.addAll(asw.getSensors());
				Set<String> ids = new HashSet<String>();

				for (Sensor sensor : sensorSet) {
					ids.add(sensor.getId());
				}

				String sensorName = asw.getSensorName();
				String deviceGroupId = asw.getDestinationDeviceGroup().getId();
				String unitsId = "";

				if (!sensorSet.isEmpty()) {
					Sensor s = sensorSet.iterator().next();
					unitsId = s.getString("nbDisplayUnitsID");

					if (unitsId == null) {
						unitsId = s.getString("nbUnitsID");
					}
				}

				compositeSensorService.createCompositeSensor(ids, sensorName,
						compositeType, sensorService
								.getSensorTypeFilterFromClasspath(classpath),
						unitsId, deviceGroupId);
			}
		}

		return null;
	}
	
	/**
	 * Returns true at once for administrators. For other users, every contained sensor's info must
	 * be loaded and the user must hold bot configuration permission on all the devices that own
	 * those sensors.
	 */
	private boolean areContainedSensorsAvailable(CompositeSensorConfiguration csc) {
		boolean result = permissionService.isAdministrator();

		if (!result) {
			result = true;
			Collection<Device> devicesForAccess = new ArrayList<Device>();
			Collection<String> sensorIds = csc.getSensorIds();
			for(String id: sensorIds) {
			        // The loop stops at the first sensor whose info is missing. Because result is
			        // then false, the permission check is skipped.
			        if(!sensorService.isSensorInfoAvailable(id)) {
					result = false;
					break;
				}
				// Each sensor's owning device is collected. For example, sensors on devices D1 and
				// D2 lead to one permission check over the list [D1, D2].
				devicesForAccess.add(deviceService.getDevice(sensorService.getDeviceId(id)));
			}
			if (result) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("permParam", Permission.PERM_BOT_CONFIG.toString());
				params.put("selectedObject", devicesForAccess);
				// The device-group verifier is given the permission name and the device collection
				// as named parameters, and its answer becomes the result.
				result = permissionService.hasPermission("com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier", params);
			}
			return result;
		}

		return result;
	}
	
	
}
