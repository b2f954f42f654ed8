/*
 * Shows the devices of the chosen groups in a flat checkbox tree so the user can pick which
 * devices feed a composite sensor, then hands the checked devices to the sensor page. Only devices
 * that support the sensor type of the filter are listed, and a virtual device set through
 * setVirtualDeviceId is excluded along with any device whose sensors it contains. setGroups must
 * come after createControl because it sets the viewer's input, and DevicesContentProvider then
 * filters that input by sensor type. The select-all checkbox stays in step with the tree through
 * the check listener and the filter bar callback. The columns are seven fixed device columns plus
 * one hidden column for each custom property key.
 */
package com.obmenix.isxc.compositesensors.ui.wizards;

import com.obmenix.isxc.compositesensors.ui.Messages;
import com.obmenix.isxc.compositesensors.ui.handlers.AverageSensorTypeCompoundContributionItem;
import com.obmenix.isxc.compositesensors.ui.labelproviders.CustomPropertyLabelProvider;
import com.obmenix.isxc.customproperties.model.services.ICustomPropertyService;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.IContextHelpFocus;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.dialogs.TreeColumnChooserDialog;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericHostnameSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.views.BaseCountableTreeContentProvider;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.ICountableContentProvider;
import com.obmenix.isxc.widgetutils.views.ICustomViewerFilterBarNotify;
import com.obmenix.isxc.widgetutils.views.TreeViewFilter;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.ColumnsInfo;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.model.report.ICustomPropertyColumn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class ChooseDevicesPage extends ErrorMessagingWizardPage implements IPageChangingListener, IContextHelpFocus
{
    public static final String NAME = "choosedevicepages"; //$NON-NLS-1$
    
    /**
     * Supplies the label used in the header message and the class path DevicesContentProvider uses
     * to decide which devices are listed.
     */
    private final SensorTypeFilter.IFilter filter;
    /**
     * Null until setGroups runs; after that it holds the group devices minus the excluded virtual
     * ones, before sensor-type filtering.
     */
    private Collection<Device> devices;
    private final IDeviceService deviceService = (IDeviceService)PlatformUI.getWorkbench().getService(IDeviceService.class);
    private final IDeviceGroupService groupService = (IDeviceGroupService)PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
    private final IDeviceHelperService deviceHelperService = (IDeviceHelperService)PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
    private final ICompositeSensorService compositeSensorService = (ICompositeSensorService)PlatformUI.getWorkbench().getService(ICompositeSensorService.class);
    private final ISensorService sensorService = (ISensorService)PlatformUI.getWorkbench().getService(ISensorService.class);
    /**
     * Created in createControl; setGroups, handlePageChanging and isPageComplete dereference it,
     * so none of them may run before the control exists.
     */
    private CheckboxTreeViewer devicesViewer;
    private ColumnsInfo columnsInfo;
    private Button selectAll;
    /**
     * When non-null, setGroups drops this device and every device that has a sensor contained in
     * this device's sensor.
     */
    private String virtualDeviceId;

    public ChooseDevicesPage(SensorTypeFilter.IFilter filter)
    {
        super(NAME);
        this.filter = filter;
    }

    @Override
    public void handlePageChanging(PageChangingEvent event)
    {
        // Only a move to ChooseSensorsPage is handled, so going back or to any other page skips
        // the hand-over. Checked elements that are not Device are ignored, and event.doit takes
        // the result of setDevices, so a false return keeps the wizard on this page.
        if (event.getTargetPage() instanceof ChooseSensorsPage)
        {
            Object[] objs = this.devicesViewer.getCheckedElements();
            ArrayList<Device> devices = new ArrayList<>();
            for (Object o : objs)
            {
                if (o instanceof Device)
                {
                    devices.add((Device)o);
                }
            }
            event.doit = ((ChooseSensorsPage)event.getTargetPage()).setDevices(devices);
        }
    }
    
    public void setGroups(List<DeviceGroup> groups)
    {
        // getDeviceListFromGroup is called twice; the first result is only used to size the list,
        // and the second fills it.
        this.devices = new ArrayList<>(deviceService.getDeviceListFromGroup(groups).size());
        this.devices.addAll(deviceService.getDeviceListFromGroup(groups));
        
        // Matches are gathered in a separate list and removed after the loop, because removing
        // from this.devices while iterating it would throw ConcurrentModificationException.
        Collection<Device> toRemove = new ArrayList<>();
        
        if (this.virtualDeviceId != null)
        {
            for (Device device : this.devices)
            {
                // With virtual device V, device V itself is removed, and so is a device D when any
                // of D's sensors is contained in V's sensor.
                if (device.getId().equals(this.virtualDeviceId) ||
                    doesDeviceContainVirtualDevice(device.getId()))
                {
                    toRemove.add(device);
                }
            }
            
            this.devices.removeAll(toRemove);
        }
        
        // Setting the input makes DevicesContentProvider run again, so the sensor-type filter is
        // applied to this list.
        this.devicesViewer.setInput(this.devices);
    }
    
    /**
     * Returns true at the first sensor of deviceId that the composite service reports as contained
     * in the virtual device's sensor. Only the first sensor id of the virtual device is compared,
     * and next() throws NoSuchElementException if that device has no sensor ids.
     */
    private boolean doesDeviceContainVirtualDevice(String deviceId)
    {
        boolean isContained = false;
        
        Collection<String> sensors = this.sensorService.getSensorIds(deviceId, true);
        String virtualSensorId = this.sensorService.getSensorIds(this.virtualDeviceId, true).iterator().next();
        
        for (String sensorId : sensors)
        {
            if (this.compositeSensorService.isSensorContainedInSensor(sensorId, virtualSensorId))
            {
                isContained = true;
                break;
            }
        }
        
        return isContained;
    }
    
    /**
     * Must be called before setGroups, because the exclusion happens only while setGroups builds
     * the list.
     */
    public void setVirtualDeviceId(String virtualDeviceId)
    {
        this.virtualDeviceId = virtualDeviceId;
    }
    
    @Override
    public void createHeader()
    {
        setTitle(Messages.chooseDevicesTitle);
        // The filter label is bound into the message pattern, so the header names the sensor type
        // being averaged.
        setMessage(NLS.bind(Messages.chooseDevicesMessage, this.filter.getLabel()));
    }

    @Override
    public void createControl(Composite parent)
    {
        // The grid has two columns: the filter bar and the column-chooser toolbar share the first
        // row, the tree spans both columns below them, and the select-all checkbox takes the next
        // row.
        FilterAwareComposite pageArea = new FilterAwareComposite(parent, SWT.NONE);
        pageArea.setLayout(new GridLayout(2, false));
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        CustomViewerFilterBar filterBar = new CustomViewerFilterBar(pageArea, SWT.NONE);
        filterBar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        filterBar.setLabelFormat(Messages.devicesFilterFormat);
        
        ToolBar toolbar = new ToolBar(pageArea, SWT.FLAT);
        toolbar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        toolbar.setLayout(new GridLayout());
        
        ToolItem configureColumnsItem = new ToolItem(toolbar, SWT.PUSH);
        configureColumnsItem.setToolTipText(WidgetUtils.getColumnChooserItemText());
        configureColumnsItem.setImage(WidgetUtils.getColumnChooserImageDescriptor().createImage());
        configureColumnsItem.addSelectionListener(new SelectionAdapter() 
        {
            @Override
            public void widgetSelected(SelectionEvent e) 
            {
                // The dialog gets every column of columnsInfo and their count, and it acts
                // directly on devicesViewer.
                TreeColumnChooserDialog ccd = new TreeColumnChooserDialog(
                        getShell(),
                        devicesViewer,
                        columnsInfo.getColumns(),
                        columnsInfo.getColumns().size());
                ccd.open();
            }
        });
        
        this.devicesViewer = new CheckboxTreeViewer(pageArea, SWT.BORDER | SWT.V_SCROLL);
        this.devicesViewer.setContentProvider(new DevicesContentProvider());
        this.devicesViewer.getTree().setHeaderVisible(true);
        setupColumns();
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.widthHint = 200;
        this.devicesViewer.getTree().setLayoutData(data);
        // Each check change re-syncs the select-all box and calls updateButtons, so the container
        // asks isPageComplete again.
        this.devicesViewer.addCheckStateListener(new ICheckStateListener()
        {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) 
            {
                syncSelectDeselectAll();
                getContainer().updateButtons();
            }
        });
        
        // The filter bar counts items through the tree's content provider and starts with an empty
        // filter text.
        filterBar.setContentProvider((ICountableContentProvider)this.devicesViewer.getContentProvider());
        filterBar.setFilter(new TreeViewFilter("", null, devicesViewer)); //$NON-NLS-1$
        filterBar.setViewer(this.devicesViewer);
        
        this.selectAll = new Button(pageArea, SWT.CHECK);
        this.selectAll.setText(Messages.selectDeselectAll);
        this.selectAll.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Redraw is switched off while every top-level item is set, so the tree repaints
                // once. Only items currently in the tree change, so devices hidden by the filter
                // keep their check state. The state is set on the SWT items directly, and
                // getCheckedElements reads it back.
                ChooseDevicesPage.this.devicesViewer.getTree().setRedraw(false);
                TreeItem[] items =
                    ChooseDevicesPage.this.devicesViewer.getTree().getItems();
                for (int i = 0; i < items.length; i++)
                {
                    items[i].setChecked(ChooseDevicesPage.this.selectAll
                            .getSelection());
                }
                ChooseDevicesPage.this.devicesViewer.getTree().setRedraw(true);
                getContainer().updateButtons();
            }
        });
        
        setControl(pageArea);
    }
    
    /**
     * Selects the select-all box only when the tree has at least one item and every top-level item
     * is checked. For example, three items with two checked gives false, and an empty tree gives
     * false.
     */
    private void syncSelectDeselectAll()
    {
        boolean foundSelectedItem = true;
        TreeItem[] treeItems = this.devicesViewer.getTree().getItems();
        if (treeItems.length > 0)
        {
            for (int i = 0; i < treeItems.length; i++)
            {
                if (treeItems[i].getChecked() != true)
                {
                    foundSelectedItem = false;
                    break;
                }
            }
        }
        else
        {
            foundSelectedItem = false;
        }
        this.selectAll.setSelection(foundSelectedItem);
    }

    @Override
    public boolean isPageComplete()
    {
        // The page is complete only when at least one element is checked. Empty groups therefore
        // block Next and Finish.
        return this.devicesViewer.getCheckedElements().length > 0 ? true : false;
    }
    
    @Override
    public void setInitialFocus()
    {
        devicesViewer.getControl().setFocus();
    }
    
    /**
     * Builds the column list and hands it to columnsInfo. The arrays clps, aivs, titles and widths
     * are parallel by index, so a new column needs an entry at the same position in all four. Each
     * sorter wraps the label provider at its own index, and the hostname column uses a hostname
     * sorter instead of a text sorter.
     */
    private void setupColumns() 
    {
        this.columnsInfo = new ChooseDevicesColumnsInfo(this.devicesViewer);
        
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();        
       
        //setup label providers and sorters for the devices table
        ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
            new DeviceTypeLabelProvider(),
            new DeviceHostnameLabelProvider(),
            new DeviceLabelLabelProvider(),
            new DeviceLocationLabelProvider(),
            new DeviceModelLabelProvider(),
            new ParentDeviceLabelProvider(),
            new DeviceGroupLabelProvider()
        };
        
        AbstractInvertableViewerSorter[] aivs = new AbstractInvertableViewerSorter[] {
                new GenericTextSorter(clps[0]),
                new GenericHostnameSorter(clps[1]),
                new GenericTextSorter(clps[2]),
                new GenericTextSorter(clps[3]),
                new GenericTextSorter(clps[4]),
                new GenericTextSorter(clps[5]),
                new GenericTextSorter(clps[6])
        };
        
        String[] titles = new String[] 
           {
            Messages.typeColumnLabel,
            Messages.hostnameColumnLabel,
            Messages.labelColumnLabel,
            Messages.locationColumnLabel,
            Messages.modelColumnLabel,
            Messages.parentDeviceColumnLabel,
            Messages.compositeSensorGroupsColumn
           };
        
        /* Setup default widths */
        int[] widths = {
                150, //Type
                125, //Hostname
                125, //Label
                125, //Location
                125, //Model
                125, //Parent device
                125  //Groups
        };
        
        // Type is the only column marked force-display; the remaining six are built by the loop
        // with force-display off.
        ColumnInfo addColumn = new ColumnInfo(titles[0], titles[0], widths[0], clps[0], aivs[0]);
        addColumn.setForceDisplay(true); 
        columns.add(addColumn);
        
        for (int i = 1; i < clps.length; i++)
        {
            addColumn = new ColumnInfo(titles[i], titles[i], widths[i], clps[i], aivs[i]);
            addColumn.setForceDisplay(false);
            columns.add(addColumn);
        }
        
        // The device category is set before the custom property columns are appended, so it covers
        // only the seven built-in columns.
        for (ColumnInfo modifyColumn : columns)
        {
            modifyColumn.setColumnCategory("com.obmenix.isxc.device.ui.devicecategory"); //$NON-NLS-1$
        }
        
        createCustomPropertyColumns(columns);
        
        this.columnsInfo.createColumns(columns);
    }
    
    /**
     * Appends one column for each custom property key returned by the service, after the built-in
     * columns.
     */
    private void createCustomPropertyColumns(List<ColumnInfo> columns)
    {
        //Build columns for existing properties. (To the defaults above, add to columns)
        ICustomPropertyService customPropertyService = (ICustomPropertyService)PlatformUI.getWorkbench().getService(ICustomPropertyService.class);
                
        //Device Custom Properties
        Collection<CustomPropertyKey> customPropertyKeys = customPropertyService.getCustomPropertyKeys();
        
        for (CustomPropertyKey customPropertyKey : customPropertyKeys)
        {
            createCustomPropertyColumn(customPropertyKey, columns);
        }
    }
    
    private void createCustomPropertyColumn(CustomPropertyKey key, List<ColumnInfo> columns)
    {
        // The label provider looks up the property by the key's numeric id as a string, with a
        // device association.
        ColumnLabelProvider lp = new CustomPropertyLabelProvider(String.valueOf(key.getId()), ICustomPropertyColumn.AssociationType.DEVICE);
        
        // The column id is the property name joined to the DEVICE association with a colon, so two
        // keys with the same property name give the same id. The header comes from a message
        // pattern, and the width is 150.
        ColumnInfo info = new ColumnInfo(
                key.getPropertyName() + ":" + ICustomPropertyColumn.AssociationType.DEVICE, //$NON-NLS-1$
                (NLS.bind(Messages.customPropertyDeviceColumnHeader, key.getPropertyName())), 
                150, 
                lp, 
                new GenericTextSorter(lp));
        
        info.setColumnCategory("com.obmenix.isxc.customproperties.ui.category"); //$NON-NLS-1$
        // Custom property columns start hidden, so the user must turn them on in the column
        // chooser.
        info.setDefaultEnabled(false);
        columns.add(info);
    }
    
    /**
     * Supplies a flat list: hasChildren is always false, so the tree shows one level.
     */
    private class DevicesContentProvider extends BaseCountableTreeContentProvider
    {
        @Override
        public Object[] getElements(Object inputElement) 
        {
            // For Collection input, each Device is tested alone, as a one-element list, against
            // the filter's class path, and other elements are dropped. updateData receives only
            // the supported devices, and the result is the base class's filteredInput. Any other
            // input returns null.
            if (inputElement instanceof Collection<?>) 
            {
                List<Object> supportedInput = new ArrayList<Object>();

                Collection<?> input = (Collection<?>) inputElement;

                for (Object o : input)
                {
                    if (o instanceof Device)
                    {
                        ArrayList<Device> oneDevice = new ArrayList<Device>();
                        oneDevice.add((Device)o);

                        if (AverageSensorTypeCompoundContributionItem.isSensorTypeSupported(oneDevice, ChooseDevicesPage.this.filter.getClassPath()))
                        {
                            supportedInput.add((Device)o);
                        }
                    }
                }

                updateData(supportedInput);

                return this.filteredInput.toArray();
            } 
            else 
            {
                return null;
            }
        }

        @Override
        public boolean hasChildren(Object element) 
        {
            return false;
        }
    }

    private class DeviceHostnameLabelProvider extends ColumnLabelProvider
    {
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(Object element)
        {
            // The raw element goes to the helper service without a type check, and the same holds
            // for location and model.
            return deviceHelperService.getHostname(element);
        }
    }

    private class DeviceTypeLabelProvider extends ColumnLabelProvider
    {
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(Object element)
        {
            if (element instanceof Device)
            {
                // Non-Device elements get no text and no image. The image comes from the helper
                // with a null second argument and false.
                return deviceHelperService.getType((Device)element);
            }
            else
            {
                return null;
            }
        }
        
        @Override
        public Image getImage(Object element)
        {
            if (element instanceof Device)
            {
                return deviceHelperService.getImage((Device)element, null, false);
            }
            else
            {
                return null;
            }
        }
    }

    private static class DeviceLabelLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String result = null;
            // A Pod with a camera shows its camera label and falls back to the Pod label when that
            // is null or empty. A Pod without a camera, and any other Device, shows getLabel, and
            // non-Device elements get null.
            if (element instanceof Pod)
            {
                if (((Pod)element).hasCamera())
                {
                    result = ((Pod)element).getCameraLabel();
                    if (result == null || result.isEmpty())
                    {
                        result = ((Pod)element).getLabel();
                    }
                }
                else
                {
                    result = ((Device)element).getLabel();
                }
            }
            else if (element instanceof Device)
            {
                result = ((Device)element).getLabel();
            }
            return result;
        }
    }

    private class DeviceLocationLabelProvider extends ColumnLabelProvider
    {
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(Object element)
        {
            return deviceHelperService.getLocation(element);
        }
    }

    private class DeviceModelLabelProvider extends ColumnLabelProvider
    {
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(Object element)
        {
            return deviceHelperService.getModelName(element);
        }
    }

    private class ParentDeviceLabelProvider extends ColumnLabelProvider
    {
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(Object element)
        {
            // Starts from an empty string, so non-Device elements show a blank cell instead of
            // null.
            String text = "";
            if (element instanceof Device)
            {
                Device device = (Device) element;
                text = deviceHelperService.getParentLabel(device,
                        deviceService);
            }
            return text;
        }
    }

    private class DeviceGroupLabelProvider extends ColumnLabelProvider
    {
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(Object element)
        {
            String result = "";
            if (element instanceof Device)
            {
                // The unique groups are looked up using both the device and its parent bot from
                // deviceService, and the result is formatted into one string.
                result = DeviceHelper.getFormattedDeviceGroupList(
                        groupService.getAllUniqueGroupsContainingDevice((Device)element,deviceService.getParentBot((Device)element)));
            }
            return result;
        }
    }
    
    /**
     * Ties the viewer to a fixed key string; all column handling is inherited from ColumnsInfo.
     */
    private static class ChooseDevicesColumnsInfo extends ColumnsInfo 
    {
        private static final String DEVICES_COLUMN_ORDER_KEY = "CHOOSE_DEVICES_VIRTUAL_COLUMN_ORDER"; //$NON-NLS-1$

        public ChooseDevicesColumnsInfo(ColumnViewer viewer) 
        {
            super(viewer, DEVICES_COLUMN_ORDER_KEY);
        }
    }
    
    /**
     * The page area doubles as the filter bar's notify target. When filtering completes, the set
     * of tree items changes, so the select-all box is re-synced and the buttons are updated.
     */
    private class FilterAwareComposite extends Composite implements ICustomViewerFilterBarNotify
    {

        public FilterAwareComposite(Composite parent, int style)
        {
            super(parent, style);
        }

        @Override
        public void doFilterCompleteAction()
        {
            syncSelectDeselectAll();
            getContainer().updateButtons();
        }
        
    }
}
