package com.obmenix.isxc.compositesensors.ui.wizards;

import com.obmenix.isxc.compositesensors.ui.Messages;
import com.obmenix.isxc.compositesensors.ui.handlers.AverageSensorTypeCompoundContributionItem;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.IContextHelpFocus;
import com.obmenix.isxc.widgetutils.comparators.DeviceGroupComparator;
import com.obmenix.isxc.widgetutils.views.BaseCountableTreeContentProvider;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * This class shows a WizardPage that has a tree of device groups to 
 * choose from.  They are only allowed to select groups for which 
 * they have admin privileges.
 *
 */
@SuppressWarnings("restriction")
public class ChooseDeviceGroupsPage extends ErrorMessagingWizardPage implements IPageChangingListener, IContextHelpFocus {

	/** Name of this page. */
	public static final String NAME = "choosedevicegroupspage";

	// workbench services
	private final IDeviceGroupService groupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
	private final IDeviceService deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
	private final IPermissionsService permissionService = (IPermissionsService) PlatformUI.getWorkbench().getService(IPermissionsService.class);

	private final SensorTypeFilter.IFilter filter;

	private CheckboxTreeViewer groupViewer;

	/**
	 * Constructor.
	 * 
	 * @param filter determines which sensor type the shown groups must support
	 */
	public ChooseDeviceGroupsPage(SensorTypeFilter.IFilter filter) {
		super(NAME);		
		this.filter = filter;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IPageChangingListener#handlePageChanging(org.eclipse.jface.dialogs.PageChangingEvent)
	 */
	public void handlePageChanging(PageChangingEvent event) {
		// set the list of groups to be passed along to the next page
		if(event.getTargetPage() instanceof ChooseDevicesPage) {
			// get the checked elements
			List<Object> checked = Arrays.asList(groupViewer.getCheckedElements());
			List<Object> greyed = Arrays.asList(groupViewer.getGrayedElements());

			// compile list of checked but not greyed out groups
			ArrayList<DeviceGroup> groups = new ArrayList<DeviceGroup>();
			for(Object o:checked) {
				// A checked but greyed group is one the user lacks admin rights on, so it is left
				// out of the list handed on. setSubtreeChecked can check such groups when an admin
				// ancestor is checked.
				if((o instanceof DeviceGroup) && !greyed.contains(o)) {
					groups.add((DeviceGroup)o);
				}
			}
			((ChooseDevicesPage)event.getTargetPage()).setGroups(groups);
		}
	}

	@Override
	public void createHeader() {
		setTitle(Messages.chooseDeviceGroupsTitle);
		setMessage(NLS.bind(Messages.chooseDeviceGroupsMessage, filter.getLabel()));
	}

	@Override
	public void createControl(Composite parent) {
		// create the main wrapper
		Composite pageArea = new Composite(parent, SWT.NONE);		
		pageArea.setLayout(new GridLayout(1, false));
		pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// create the tree
		groupViewer = new CheckboxTreeViewer(pageArea, SWT.V_SCROLL | SWT.BORDER);
		groupViewer.setContentProvider(new GroupListContentProvider());
		groupViewer.setLabelProvider(new GroupListLabelProvider());
		groupViewer.setComparator(new DeviceGroupComparator());
		groupViewer.setInput(new Object[] { groupService.getRoot() });
		// greyNonAdminGroups below reaches only the items the tree has already created, and this
		// expansion creates them down to five levels.
		groupViewer.expandToLevel(5);

		/**
		 * Listen to user's checking of items, ensuring that only admins can check elements.
		 */
		groupViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				DeviceGroup g = (DeviceGroup)event.getElement();
				if(!hasAdminPermission(g)) {
					// user doesn't have permission to check this node
					TreeItem item = (TreeItem) groupViewer.testFindItem(g);
					// Unchecking and greying here keeps a non-admin group out of the list built in
					// handlePageChanging.
					item.setChecked(false);
					item.setGrayed(true);
				} else {
					// user does have permission to check - recursively check whole subtree
					groupViewer.setSubtreeChecked(g, event.getChecked());
					// grey the non-admin groups among the items the subtree check has just created
					greyNonAdminGroups();
				}
				// Makes the wizard query isPageComplete again, so Next follows the new check
				// state.
				getContainer().updateButtons();
			}
		});

		// disable checking of nodes for which the user doesn't have admin
		greyNonAdminGroups();

		// set a width hint for the widget
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Width in pixels that the tree asks for in the grid layout.
		data.widthHint = 200;
		groupViewer.getTree().setLayoutData(data);

		setControl(pageArea);
	}


	/**
	 * Grey the groups for which the user doesn't have admin privileges.
	 */
	private void greyNonAdminGroups() {
		TreeItem[] children = groupViewer.getTree().getItems();
		greySubtree(children);
	}

	/**
	 * Recursively grey non-admin groups in the subtree.
	 * 
	 * @param children
	 */
	private void greySubtree(TreeItem[] children) {
		for(TreeItem child:children) {
			// grey this child if the user lacks admin on it
			DeviceGroup g = (DeviceGroup) child.getData();
			if(!hasAdminPermission(g)) {
				child.setGrayed(true);
			}
			// recurse on all our children
			greySubtree(child.getItems());
		}
	}

	/**
	 * Determines if the current user has admin privileges for this group.
	 * 
	 * @param group
	 * @return true if the user has admin privileges for the group
	 */
	@SuppressWarnings("unchecked")
	private boolean hasAdminPermission(DeviceGroup group) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("permParam", Permission.PERM_BOT_CONFIG.toString());
		params.put("selectedObject", group);
		// Admin here means the PERM_BOT_CONFIG permission on this group, as judged by the named
		// verifier.
		if (permissionService.hasPermission("com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier", params)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isPageComplete() {
		// Any checked element counts here, including greyed ones that handlePageChanging later
		// drops.
		return groupViewer.getCheckedElements().length > 0;
	}

	@Override
	public void setInitialFocus() {
		groupViewer.getControl().setFocus();
	}

	/*========================================================================================
	 *	Inner Classes are below this line.
	 *========================================================================================*/


	/**
	 * Content Provider Class for the Device Group View.
	 */
	private class GroupListContentProvider extends BaseCountableTreeContentProvider {

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof DeviceGroup) {
				List<DeviceGroup> groupList = groupService.getChildGroups((DeviceGroup)parentElement);

				// filter list so that it contains:
				//	-> this group if it or a child has admin permission and its devices support the sensor type
				List<DeviceGroup> filteredList = new ArrayList<DeviceGroup>();
				for(DeviceGroup g: groupList) {
					// get sensors for this group
					Collection<Device> devs = deviceService.getDeviceListFromGroup(g);

					// check if we should show group
					if(doesGroupOrChildrenHaveAdmin(g) && AverageSensorTypeCompoundContributionItem.isSensorTypeSupported(devs, filter.getClassPath())) {
						filteredList.add(g);
					}
				}

				// Returning null rather than an empty array is what makes hasChildren report false
				// for a group with no visible children.
				return filteredList.isEmpty() ? null : filteredList.toArray();
			} else if (parentElement instanceof Object[]) {
				Object[] root = (Object[])parentElement;
				// The input is the one-element array built in createControl, so root[0] is the
				// root group. An empty array would throw here.
				if (root[0] instanceof DeviceGroup) {
					DeviceGroup rootGroup = (DeviceGroup)root[0];
					// The array itself becomes the top level, so the root group is shown only if
					// the user has admin on it or on some descendant. Otherwise the tree is empty.
					return(doesGroupOrChildrenHaveAdmin(rootGroup)) ? (Object[])parentElement : new Object[0];
				} else {
					return root;
				}
			} 
			return null;
		}

		/**
		 * Recursively checks if the user has admin permissions for this group
		 * or any of its descendants.
		 * 
		 * @param group
		 * @return true if the group or a descendant has admin permission
		 */
		@SuppressWarnings("unchecked")
		private boolean doesGroupOrChildrenHaveAdmin(DeviceGroup group) {
			// check self
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("permParam", Permission.PERM_BOT_CONFIG.toString());
			params.put("selectedObject", group);
			// This uses the same verifier id and parameters as hasAdminPermission, so visibility
			// and checkability both follow one rule.
			if (permissionService.hasPermission("com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier", params)) {
				return true;
			}

			// recurse on all our children
			List<DeviceGroup> children = groupService.getChildGroups(group);
			boolean doesIt = false;
			for(DeviceGroup child:children) {
				// The search stops at the first descendant with admin. A group with no children
				// and no admin of its own returns false.
				if(doesGroupOrChildrenHaveAdmin(child)) {
					doesIt = true;
					break;
				}
			}

			return doesIt;			
		}

		@Override
		public Object getParent(Object element) {
			// The tree is only built top-down, so no parent lookup is provided.
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {			
			return getChildren(element) != null;
		}

		@Override
		public Object[] getElements(Object inputElement) {			
			return getChildren(inputElement);
		}

		@Override
		public void dispose() { /* Nothing to dispose of */ }

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { /* Nothing to update here */ }
	}
}
