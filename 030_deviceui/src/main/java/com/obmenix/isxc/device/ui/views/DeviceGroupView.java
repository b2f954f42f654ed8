/*
 * Shows the group service's device groups as a tree with the root and its children open. The tree
 * is the site's selection provider and hosts a context menu that other contributions can extend.
 * Once built, the view registers as a group model listener. Every add, remove or update then
 * schedules a full refresh on the UI thread, and dispose unregisters it.
 */
package com.obmenix.isxc.device.ui.views;

import java.util.Collection;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * The tree of device groups, root first. Its tree viewer is the site's selection provider, so the
 * selection is of device groups. It follows the server's group changes.
 */
public class DeviceGroupView extends ViewPart implements IDeviceGroupModelListener {

	public static final String	ID	= "com.obmenix.isxc.device.ui.views.devicegroupview";	//$NON-NLS-1$

	private IDeviceGroupService	groupService;
	private TreeViewer			viewer;

	@Override
	public void createPartControl(Composite parent) {
		// The service has to be fetched before the provider that reads from it is built.
		groupService = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		DeviceGroupTreeProvider provider = new DeviceGroupTreeProvider(groupService);
		viewer.setContentProvider(provider);
		viewer.setLabelProvider(provider);
		// A plain ViewerComparator sorts the sibling groups by their label text.
		viewer.setComparator(new ViewerComparator());
		viewer.setInput(groupService);
		// Level 2 opens the root so its direct children show; this needs the input set first, or
		// there is nothing to expand.
		viewer.expandToLevel(2);
		getSite().setSelectionProvider(viewer);
		MenuManager menu = new MenuManager();
		// The additions marker lets menu contributions registered for this site find their place.
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getTree().setMenu(menu.createContextMenu(viewer.getTree()));
		getSite().registerContextMenu(menu, viewer);
		// Registered last, because refresh uses the viewer, which only exists from this point on.
		groupService.addDeviceGroupModelListener(this);
	}

	/**
	 * Selects and shows the groups of the selection.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// The second argument asks the viewer to reveal the selected groups, expanding and
		// scrolling as needed.
		viewer.setSelection(selection, true);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// Unregistering first stops the service from calling this view and keeping it reachable
		// after it closes.
		groupService.removeDeviceGroupModelListener(this);
		super.dispose();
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
		// Any update, even one that only changes the devices of a group, rebuilds the whole tree.
		refresh();
	}

	/**
	 * Shows the groups as they are now, on the UI thread; the root stays open.
	 */
	private void refresh() {
		// asyncExec runs the update on the UI thread, since group events need not arrive there.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			// The view may be closed between scheduling and running, so a disposed tree is left
			// alone.
			if (!viewer.getControl().isDisposed()) {
				viewer.refresh();
				viewer.expandToLevel(2);
			}
		});
	}
}
