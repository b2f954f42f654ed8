/*
 * Shows a checkbox tree of device groups where the user picks the one group that a new composite
 * sensor is placed in. The content provider lists only groups that have config permission
 * themselves or somewhere below them. Groups without that permission are grayed, and checking one
 * of them is undone at once. setParentDeviceGroup pre-checks a group derived from the chosen
 * sensors' devices, and getDestinationDeviceGroup reads the checked group back. Every method that
 * touches groupViewer needs createControl to have run first.
 */
package com.obmenix.isxc.compositesensors.ui.wizards;

import com.obmenix.isxc.compositesensors.ui.Messages;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.IContextHelpFocus;
import com.obmenix.isxc.widgetutils.comparators.DeviceGroupComparator;
import com.obmenix.isxc.widgetutils.views.BaseCountableTreeContentProvider;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.sensors.Sensor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Choose the destination device group where the composite will go.
 *
 */
public class ChooseDeviceGroupToGoPage extends ErrorMessagingWizardPage
implements IPageChangingListener, IContextHelpFocus

{
	/** The page name. */
	public static final String NAME = "choosegrouptogopage";

    /**
     * Each platform service is looked up from the workbench once, when the page is constructed.
     */
    private final IDeviceGroupService    groupService      = (IDeviceGroupService) PlatformUI
        .getWorkbench()
        .getService(IDeviceGroupService.class);
    private final IPermissionsService permissionService = (IPermissionsService) PlatformUI
        .getWorkbench()
        .getService(IPermissionsService.class);
    private final ISensorService sensorService = (ISensorService) PlatformUI
        .getWorkbench()
        .getService(ISensorService.class);
    private final IDeviceService deviceService = (IDeviceService) PlatformUI
        .getWorkbench()
        .getService(IDeviceService.class);
    /**
     * Created in createControl and null until then, so isPageComplete, setParentDeviceGroup,
     * getDestinationDeviceGroup and setInitialFocus all depend on the control having been built.
     */
    private CheckboxTreeViewer groupViewer;

    /**
     * The page is registered under NAME, which AddSensorWizard passes to getPage to read the
     * destination when it finishes.
     */
    public ChooseDeviceGroupToGoPage() {
        super(NAME);
    }

    /**
     * Handles page changing.
     *
     * @param event Page changing event
     */
    public void handlePageChanging(PageChangingEvent event) {
        // no validation!
    }

    /*
     * (non-Javadoc)
     * @see com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage#createHeader()
     */
    public void createHeader() {
        setTitle(Messages.chooseDeviceGroupToGoTitle);
        setMessage(Messages.chooseDeviceGroupToGoMessage);
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite pageArea = new Composite(parent, SWT.NONE);
        pageArea.setLayout(new GridLayout(1, false));
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		groupViewer = new CheckboxTreeViewer(pageArea, 
				SWT.V_SCROLL | SWT.BORDER);
		
		groupViewer.setContentProvider(new GroupListContentProvider());
		groupViewer.setLabelProvider(new GroupListLabelProvider());
		groupViewer.setComparator(new DeviceGroupComparator());
		// The input is the root group, but getElements returns the root's children, so the root
		// itself never appears as a row.
		groupViewer.setInput(groupService.getRoot());
		// greyNonAdminGroups walks only the TreeItems that already exist, so this expansion
		// decides how deep the graying reaches.
		groupViewer.expandToLevel(5);

		groupViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				//if the checked group does not have admin perm greyout and unclick		    
				DeviceGroup g = (DeviceGroup) event.getElement();
								
				// A group without permission is unchecked and grayed again, so a click on it
				// leaves no check behind.
				if(!hasAdminPermission(g))
				{
				    TreeItem item = (TreeItem) groupViewer.testFindItem(g);
				    item.setChecked(false);
				    item.setGrayed(true);				    				    				    
				}
				else
				{
	                // Clearing every check before checking the clicked group keeps at most one
	                // group checked. Redraw is switched off around the bulk clear so the tree is
	                // not repainted item by item.
	                groupViewer.getTree().setRedraw(false);
	                groupViewer.setCheckedElements(new Object[0]);
	                groupViewer.getTree().setRedraw(true);
                    groupViewer.setChecked(g, true);				    				    
				}
				// updateButtons makes the wizard call isPageComplete again, so Next and Finish
				// follow the new check state.
				getContainer().updateButtons();
			}
		});
		
		// This must run after setInput and expandToLevel, because it grays existing TreeItems and
		// not model elements.
		greyNonAdminGroups();
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 200;
		groupViewer.getTree().setLayoutData(data);
		setControl(pageArea);
    }

    /**
     * Greys the groups in the tree that lack admin permission.
     */
    private void greyNonAdminGroups() 
    {
        TreeItem[] children = groupViewer.getTree().getItems();
        greySubtree(children);
    }

    /**
     * Greys children of group in the tree.
     * @param children the children of the current parent
     */
    private void greySubtree(TreeItem[] children){
        for(TreeItem child : children)
        {
            // Item data is the DeviceGroup element that the viewer bound to this row.
            DeviceGroup g = (DeviceGroup) child.getData();
            if(!hasAdminPermission(g))
            {                                           
                child.setGrayed(true);                                      
            }
            greySubtree(child.getItems());
        }
    }

    /**
     * Returns whether or not given group is configurable.
     * @param group device group
     * @return whether or not the group has permission
     */
    private boolean hasAdminPermission(DeviceGroup group)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        // The verifier id, the PERM_BOT_CONFIG name under "permParam" and the group under
        // "selectedObject" together form the query. doesGroupOrChildrenHaveAdmin builds the same
        // query.
        params.put("permParam", Permission.PERM_BOT_CONFIG
                .toString());
        params.put("selectedObject", group);
        if(permissionService.hasPermission("com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier",params))
        {
            return true;
        } 
        return false;
    }
    
    /**
     * Sets the parent devicegroup.
     * 
     */
    public void setParentDeviceGroup(Collection<Sensor> sensors)
    {
        // The HashSet removes repeated devices, so three sensors on two devices lead to only two
        // device lookups.
        Collection<String> deviceIds = new HashSet<String>();
        for(Sensor sensor : sensors) {
            String deviceId = sensorService.getDeviceId(sensor.getId());
            deviceIds.add(deviceId);
        }
        
        // The groups are merged into a set, so a group that holds several of the devices is
        // counted once.
        Collection<DeviceGroup> uniqueGroups = new HashSet<DeviceGroup>();
        for(String deviceId : deviceIds){
            Device d = deviceService.getDevice(deviceId);
            uniqueGroups.addAll(groupService.getAllUniqueGroupsContainingDevice(d, deviceService.getParentBot(d)));
        }
        
        DeviceGroup commonParent = groupService.getLowestCommonParent(uniqueGroups);
        
        // When the lowest common parent is the root, one of the devices' own groups is used
        // instead. HashSet order is not defined, so which group is picked is arbitrary, and
        // uniqueGroups must be non-empty for next() to return.
        if(commonParent.isRoot())
        {
            commonParent = uniqueGroups.iterator().next();
        }
        
        // This adds a check without clearing any other checks, as the listener does on a click.
        groupViewer.setChecked(commonParent, true);
    }
    
    /**
     * Gets the selected destination device group.
     * @return Destination device group
     */
    public DeviceGroup getDestinationDeviceGroup()
    {
        // The root is returned when the first checked element is not a DeviceGroup. elements[0]
        // needs at least one check, which is what isPageComplete requires.
        DeviceGroup dg = groupService.getRoot();
        Object[] elements = groupViewer.getCheckedElements();
        if(   (elements[0] instanceof DeviceGroup)
           )
        {
            dg = (DeviceGroup) elements[0];
        }
        
        return dg;
    }
    
    /**
     * Returns whether the page is complete, e.g. have valid settings.
     * @return true whether the page is complete, e.g. have valid settings
     */
    public boolean isPageComplete()
    {
        // This is true when at least one group is checked. The check listener keeps that to a
        // single group.
        return groupViewer.getCheckedElements().length > 0;
    }
    
	@Override
    public void setInitialFocus()
    {
        groupViewer.getControl().setFocus();           
    }
    
    ///// BEGIN INNER CLASSES /////
    /**
     * Provides group content for the tree.
     *
     */
    private class GroupListContentProvider extends BaseCountableTreeContentProvider
    {
        @Override
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof DeviceGroup)
            {
                // The child groups are filtered, so a branch appears only if some group in it
                // grants config permission.
                List<DeviceGroup> groupList = groupService.getChildGroups((DeviceGroup) parentElement);  
                List<DeviceGroup> filteredList = new ArrayList<DeviceGroup>();
                for(DeviceGroup g : groupList)
                {    
                    if(doesGroupOrChildrenHaveAdmin(g))
                    {
                        filteredList.add(g);
                    }
                }
                // An empty result is returned as null, and hasChildren relies on that null to show
                // a leaf.
                return filteredList.isEmpty() ? null : filteredList.toArray();
            }
            return null;
        }
        /**
         * Determines if the group is a place where there exists
         * admin rights.
         * @param group the group being checked for admin permissions
         * @return true if the group has admin permissions, false if not
        */
        private boolean doesGroupOrChildrenHaveAdmin(DeviceGroup group)
        {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("permParam", Permission.PERM_BOT_CONFIG.toString());
            params.put("selectedObject", group);
            // Permission on the group itself ends the search. Otherwise the children are searched
            // depth first, and the search stops at the first descendant that has permission.
            if(permissionService.hasPermission("com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier",params))
            {
                return true;
            }
            List<DeviceGroup> children = groupService.getChildGroups(group);
            boolean doesIt = false;
            for(DeviceGroup child : children)
            {
                // Any descendant with permission keeps this group visible, so that the user can
                // expand down to that descendant.
                if(doesGroupOrChildrenHaveAdmin(child))
                {
                    doesIt = true;
                    break;
                }
            }
            return doesIt;
        }


        @Override
        public Object getParent(Object element) {
            // With no parent links, the viewer cannot walk up from an element, so rows can be
            // reached only from the top down.
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // This runs the full recursive permission search for every child, so each call can be
            // expensive on large group trees.
            return getChildren(element) != null;
        }

        @Override
        public Object[] getElements(Object inputElement) {
            // The input is the root group, so its filtered children form the top level of the
            // tree.
            return getChildren(inputElement);
        }

        @Override
        public void dispose() {
            // nothing to be done here.
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // do nothing
        }
    }

}
