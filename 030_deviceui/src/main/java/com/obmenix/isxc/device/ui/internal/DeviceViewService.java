/*
 * Builds a fixed set of device columns once, in its constructor, and serves them keyed by id. Each
 * column pairs a title from Messages with a DeviceColumnLabelProvider. Its functions call the
 * device, group, helper and severity services captured at construction. Status and maintenance
 * images are created lazily in the shared JFace image registry, under PREFIX keys, so one image
 * serves every column and view.
 */
package com.obmenix.isxc.device.ui.internal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.ui.columns.DevicesViewColumn;
import com.obmenix.isxc.device.ui.columns.IDevicesViewColumn;
import com.obmenix.isxc.device.ui.services.IDeviceViewService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Severity;

/**
 * The columns of the devices view: label, status, parent device, location, device group, maintenance
 * mode, serial number and application version. Their images live in the JFace image registry.
 */
public class DeviceViewService implements IDeviceViewService {

	/**
	 * Prefixes both the column ids and the image registry keys.
	 */
	private static final String						PREFIX	= "com.obmenix.isxc.device.ui.";	//$NON-NLS-1$

	/**
	 * LinkedHashMap keeps insertion order, and that is the order in which the devices view lays
	 * out its columns.
	 */
	private final Map<String, IDevicesViewColumn>	columns	= new LinkedHashMap<String, IDevicesViewColumn>();

	public DeviceViewService() {
		IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		IDeviceGroupService groupService = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		IDeviceHelperService helper = PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
		ISeverityHelperService severityHelper = PlatformUI.getWorkbench().getService(ISeverityHelperService.class);
		add("devicelabelcolumn", Messages.labelColumn, //$NON-NLS-1$
				new DeviceColumnLabelProvider(helper::getLabel, device -> helper.getImage(device, null, false)));
		add("deviceseveritycolumn", Messages.severityColumn, new DeviceColumnLabelProvider( //$NON-NLS-1$
				device -> severityLabel(device.getSeverity()),
				device -> image("severity." + device.getSeverity(), //$NON-NLS-1$
						() -> severityHelper.getImageDescriptor(device.getSeverity()))));
		add("parentdevicecolumn", Messages.parentDeviceColumn, //$NON-NLS-1$
				new DeviceColumnLabelProvider(device -> helper.getParentLabel(device, deviceService)));
		add("locationcolumn", Messages.locationColumn, new DeviceColumnLabelProvider(helper::getLocation)); //$NON-NLS-1$
		// Groups come from getAllUniqueGroupsContainingDevice for the device and its parent bot.
		// DeviceHelper joins their labels in sorted order.
		add("devicegroupcolumn", Messages.deviceGroupColumn, new DeviceColumnLabelProvider( //$NON-NLS-1$
				device -> DeviceHelper.getFormattedDeviceGroupList(
						groupService.getAllUniqueGroupsContainingDevice(device, deviceService.getParentBot(device)))));
		add("maintenancemodecolumn", Messages.maintenanceModeColumn, new DeviceColumnLabelProvider( //$NON-NLS-1$
				device -> device.getMaintenanceMode() ? Messages.maintenanceModeOn : Messages.maintenanceModeOff,
				device -> device.getMaintenanceMode()
						? image("maintenance", severityHelper::getMaintenanceModeImageDescriptor) //$NON-NLS-1$
						: null));
		add("serialnumbercolumn", Messages.serialNumberColumn, //$NON-NLS-1$
				new DeviceColumnLabelProvider(device -> device.getProductData().getSerialNumber()));
		add("applicationversioncolumn", Messages.applicationVersionColumn, //$NON-NLS-1$
				new DeviceColumnLabelProvider(device -> device.getProductData().getApplicationVersion()));
	}

	private void add(String name, String title, ColumnLabelProvider labelProvider) {
		// The column's own id and its map key are the same string, for example
		// "com.obmenix.isxc.device.ui.locationcolumn".
		columns.put(PREFIX + name, new DevicesViewColumn(PREFIX + name, title, labelProvider));
	}

	private static String severityLabel(Severity severity) {
		switch (severity) {
			case INFO:
				return Messages.severityInfo;
			case WARN:
				return Messages.severityWarn;
			case ERROR:
				return Messages.severityError;
			case CRITICAL:
				return Messages.severityCritical;
			case FAIL:
				return Messages.severityFail;
			// Any severity value other than the five listed shows the "none" text.
			default:
				return Messages.severityNone;
		}
	}

	/**
	 * @return the image made once from the descriptor under the key; call on the UI thread
	 */
	private static Image image(String key, Supplier<ImageDescriptor> descriptor) {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		// ImageRegistry.put throws when the key already exists, so the descriptor is registered
		// only on the first call for each key.
		if (registry.getDescriptor(PREFIX + key) == null) {
			registry.put(PREFIX + key, descriptor.get());
		}
		// The registry creates the Image on its first get and disposes it along with the display,
		// so callers must not dispose it.
		return registry.get(PREFIX + key);
	}

	@Override
	public Map<String, IDevicesViewColumn> getIdToDeviceViewColumnMap() {
		// Read-only view over the map; the map is filled only in the constructor and never changes
		// afterwards.
		return Collections.unmodifiableMap(columns);
	}
}
