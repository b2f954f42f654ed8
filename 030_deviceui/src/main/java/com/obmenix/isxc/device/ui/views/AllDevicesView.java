/*
 * Builds a table viewer with columns taken in order from IDeviceViewService. Its rows are
 * recomputed from shownDevices on every refresh, filtered by groupIds, which selections in the
 * device group view set. Device and group model events only schedule a refresh and never change
 * the filter. The selection and model listeners registered in createPartControl are removed in
 * dispose.
 */
package com.obmenix.isxc.device.ui.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import com.obmenix.isxc.device.model.device.IDeviceModelListener;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.ui.columns.IDevicesViewColumn;
import com.obmenix.isxc.device.ui.services.IDeviceViewService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * The table of devices, by the columns of the device view service: every device, or the devices of the
 * groups selected in the device group view. Its table viewer is the site's selection provider, so the
 * selection is of devices; its context menu is registered under the view's id, for other parts to
 * add to. It follows the server's device and group changes.
 */
public class AllDevicesView extends ViewPart implements ISelectionListener, IDeviceModelListener,
		IDeviceGroupModelListener {

	public static final String	ID				= "com.obmenix.isxc.device.ui.views.alldevicesview";	//$NON-NLS-1$

	/**
	 * Starting width in pixels for every column; users can move columns afterwards.
	 */
	private static final int	COLUMN_WIDTH	= 140;

	private IDeviceService		deviceService;
	private IDeviceGroupService	groupService;
	private TableViewer			viewer;
	/** the ids of the groups whose devices are shown; none for every device */
	private List<String>		groupIds		= new ArrayList<String>();

	@Override
	public void createPartControl(Composite parent) {
		deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		groupService = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		IDeviceViewService viewService = PlatformUI.getWorkbench().getService(IDeviceViewService.class);
		for (IDevicesViewColumn column : viewService.getIdToDeviceViewColumnMap().values()) {
			TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
			viewerColumn.getColumn().setText(column.getColumnTitle());
			viewerColumn.getColumn().setWidth(COLUMN_WIDTH);
			viewerColumn.getColumn().setMoveable(true);
			// The column's label provider instance is shared with any other view built from the
			// same service.
			viewerColumn.setLabelProvider(column.getColumnLabelProvider());
		}
		// The content provider ignores its input and reads the services on each call, so a plain
		// refresh picks up model changes. setInput below only starts the viewer.
		viewer.setContentProvider((IStructuredContentProvider) input -> shownDevices().toArray());
		// The default ViewerComparator sorts rows by the text of the first column, the device
		// label.
		viewer.setComparator(new ViewerComparator());
		viewer.setInput(deviceService);
		getSite().setSelectionProvider(viewer);
		MenuManager menu = new MenuManager();
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getTable().setMenu(menu.createContextMenu(viewer.getTable()));
		// Registering the menu with the viewer lets contributions to it see the selected devices.
		getSite().registerContextMenu(menu, viewer);
		// Only selections from the device group view reach this listener.
		getSite().getPage().addSelectionListener(DeviceGroupView.ID, this);
		deviceService.addDeviceModelListener(this);
		groupService.addDeviceGroupModelListener(this);
	}

	/**
	 * Shows the devices of the groups in the selection, and selects the devices in it.
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		List<?> elements = ((IStructuredSelection) selection).toList();
		List<String> selectedGroupIds = elements.stream().filter(DeviceGroup.class::isInstance)
				.map(group -> ((DeviceGroup) group).getId()).collect(Collectors.toList());
		// A selection with no groups leaves the filter as it is. Once groups have been chosen,
		// selecting only devices keeps showing those groups' devices.
		if (!selectedGroupIds.isEmpty()) {
			groupIds = selectedGroupIds;
			viewer.refresh();
		}
		List<?> devices = elements.stream().filter(Device.class::isInstance).collect(Collectors.toList());
		if (!devices.isEmpty()) {
			// The second argument scrolls the table so the selection is revealed.
			viewer.setSelection(new StructuredSelection(devices), true);
		}
	}

	private Collection<Device> shownDevices() {
		if (groupIds.isEmpty()) {
			// All devices in the device map.
			return deviceService.getDeviceMap().values();
		}
		Map<String, DeviceGroup> groups = groupService.getGroups();
		// Ids of groups deleted since they were selected map to null and are dropped. If all of
		// them are gone, an empty list is passed.
		return deviceService.getDeviceListFromGroup(
				groupIds.stream().map(groups::get).filter(Objects::nonNull).collect(Collectors.toList()));
	}

	/**
	 * Shows the devices as they are now, on the UI thread.
	 */
	private void refresh() {
		// asyncExec puts the refresh on the UI thread. The disposed check covers a view that
		// closed before the runnable ran.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				viewer.refresh();
			}
		});
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// Removes exactly the three registrations made in createPartControl, before the part's own
		// disposal.
		getSite().getPage().removeSelectionListener(DeviceGroupView.ID, this);
		deviceService.removeDeviceModelListener(this);
		groupService.removeDeviceGroupModelListener(this);
		super.dispose();
	}

	@Override
	public void devicesAdded(Map<String, Device> devices) {
		// Every model event refreshes the whole table; the event's content is not used.
		refresh();
	}

	@Override
	public void devicesChanged(Map<String, Device> devices) {
		refresh();
	}

	@Override
	public void devicesRemoved(Map<String, Device> devices) {
		refresh();
	}

	@Override
	public void deviceGroupAdded(DeviceGroup group) {
		refresh();
	}

	@Override
	public void deviceGroupRemoved(DeviceGroup group) {
		refresh();
	}

	@Override
	public void deviceGroupUpdated(DeviceGroup group, Collection<String> devicesAdded, Collection<String> devicesRemoved) {
		refresh();
	}
}
