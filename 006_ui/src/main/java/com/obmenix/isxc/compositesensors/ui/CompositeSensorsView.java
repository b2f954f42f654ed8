/*
 * Shows composite sensor configurations in a filterable, sortable table and keeps that table in
 * step with the composite sensor, sensor and device group services. createPartControl looks up the
 * workbench services and registers this view as a listener on three of them. It then builds the
 * filter bar and a virtual table, creates the columns, and wires a text filterator to the columns'
 * label providers. Every service callback does its table work inside Display.asyncExec. Composite
 * sensor and group changes reload the whole input, while sensor changes refresh only the affected
 * rows. Double-click edit and the Delete key are both gated on a device-config permission check
 * against the sensor's parent device.
 */
package com.obmenix.isxc.compositesensors.ui;

import ca.odell.glazedlists.TextFilterator;

import com.obmenix.isxc.compositesensors.ui.handlers.CompositeSensorHandler;
import com.obmenix.isxc.compositesensors.ui.handlers.CreateCompositeSensorToolbarAction;
import com.obmenix.isxc.compositesensors.ui.labelproviders.CompositeSensorCompositeTypeLabelProvider;
import com.obmenix.isxc.compositesensors.ui.labelproviders.CompositeSensorDeviceGroupLabelProvider;
import com.obmenix.isxc.compositesensors.ui.labelproviders.CompositeSensorLabelLabelProvider;
import com.obmenix.isxc.compositesensors.ui.labelproviders.CompositeSensorLastValueLabelProvider;
import com.obmenix.isxc.compositesensors.ui.labelproviders.CompositeSensorSensorTypeLabelProvider;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.glazedlists.contentproviders.GlazedListsContentProvider;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorListener;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorServiceListener;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.widgetutils.sorters.GenericSensorValueSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.TableViewFilter2;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.ColumnsInfo;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

/**
 * Implements the three listener interfaces so the services it registers with in createPartControl
 * can push changes to it; dispose must remove the same three registrations.
 */
public class CompositeSensorsView extends ViewPart implements
		ICompositeSensorListener, ISensorServiceListener,
		IDeviceGroupModelListener {

    /**
     * Composite sensors view ID
     */
	public static final String ID = "com.obmenix.isxc.compositesensorsview";

    /**
     * Help context id for composite sensors
     */
    private final static String VIRTUAL_SENSORS_CONTEXT_ID = "com.obmenix.isxc.compositesensors.ui.VirtualSensorsViewContextId";

    /**
     * Column preference ID - used to store column metadata(ordering and
     * widths).
     */
    private static final String COMPOSITE_SENSORS_COLUMN_ORDER = "COMPOSITE_SENSORS_COLUMN_ORDER";

    /**
     * Table that shows composite sensors
     */
    private TableViewer compositeSensorViewer;

    /**
     * composite sensor service - manage composite sensors
     */
    private ICompositeSensorService compositeSensorService;

    /**
     * Sensor service - manage sensors. e.g., get sensors data, get sensor
     */
    private ISensorService sensorService;

    /**
     * Device service - e.g. get device(s) information.
     */
    private IDeviceService deviceService;

    /**
     * Device group service. e.g. get group(s) information.
     */
    private IDeviceGroupService deviceGroupService;

    /**
     * Permission service
     */
    private IPermissionsService permissionService;

	/**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
	@Override
	public void createPartControl(Composite parent) {
        // Attaches the view's help context to the parent composite so context help requests inside
        // this view resolve to the composite sensors help topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, VIRTUAL_SENSORS_CONTEXT_ID);

        // Each service is fetched from the workbench and then dereferenced a few lines below, so a
        // missing service fails here with a NullPointerException before any widget is built.
        this.compositeSensorService = (ICompositeSensorService) PlatformUI.getWorkbench()
                                                          .getService(ICompositeSensorService.class);

        this.sensorService = (ISensorService) PlatformUI.getWorkbench()
                                                        .getService(ISensorService.class);
        this.deviceGroupService = (IDeviceGroupService) PlatformUI.getWorkbench()
                                                                  .getService(IDeviceGroupService.class);
        this.deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
        this.permissionService = (IPermissionsService) PlatformUI.getWorkbench().getService(IPermissionsService.class);
        // Listeners are registered before the viewer exists. Callbacks touch the viewer only
        // inside asyncExec runnables, which the UI thread running this method cannot execute until
        // it returns.
        this.compositeSensorService.addCompositeSensorListener(this);
        this.sensorService.addListener(this);
        deviceGroupService.addDeviceGroupModelListener(this);

        // One-column grid: the filter bar takes its natural height on top and the table grabs all
        // remaining space below it.
        Composite contents = new Composite(parent, SWT.NONE);
        contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        contents.setLayout(new GridLayout(1, false));

        CustomViewerFilterBar filterBar = new CustomViewerFilterBar(contents, SWT.NONE);
        filterBar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        filterBar.setLabelFormat(Messages.sensorsFilterFormat);

        // MULTI allows several rows to be selected. Delete acts on every selected row the user
        // administers, but double-click editing uses only the first one.
        this.compositeSensorViewer = new TableViewer(contents, SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.VIRTUAL);
        this.compositeSensorViewer.getTable().setLayoutData(new GridData(
                SWT.FILL, SWT.FILL, true, true));
        this.compositeSensorViewer.getTable().setHeaderVisible(true);

        // Columns must exist before setupTextFilterator runs, because that method reads one label
        // provider per existing column index.
        setupColumns();

        // The filterator turns a row into the text of each of its columns, so typed filter text is
        // matched against what the user actually sees in the table.
        ColumnTextFilterator<CompositeSensorConfiguration> filterator = new ColumnTextFilterator<CompositeSensorConfiguration>();


        // The content provider receives the filterator, so filtering happens in the content
        // provider's list rather than in a viewer filter.
        GlazedListsContentProvider<CompositeSensorConfiguration> sensorsContentProvider = new GlazedListsContentProvider<CompositeSensorConfiguration>(filterator);
        compositeSensorViewer.setContentProvider(sensorsContentProvider);
        setupTextFilterator(filterator);
        // The filter bar is linked both to the content provider that filters and to the viewer it
        // sits above; setRunFilterBarFilter(false) is applied after the TableViewFilter2 is
        // installed.
        sensorsContentProvider.setFilterBar(filterBar);
        filterBar.setFilter(new TableViewFilter2("", null, compositeSensorViewer));
        filterBar.setViewer(compositeSensorViewer);
        filterBar.setRunFilterBarFilter(false);
        // The input is the service's full list of composite sensors; the listener callbacks below
        // repeat this exact call to reload the table.
        this.compositeSensorViewer.setInput(this.compositeSensorService.getCompositeSensors());

        addKeySupport();
        configureToolbar();
        getSite().setSelectionProvider(compositeSensorViewer); //needed for the property tester, which reads the selection service.
        registerContextMenu();
	}



    /**
     * Reads the label provider of each column index from 0 to count minus 1 and hands them to the
     * filterator in column order; every column's provider must be a ColumnLabelProvider or the
     * cast fails. With the five columns from setupColumns, each row yields five filter strings:
     * name, last value, composite type, sensor type and groups.
     */
    private void setupTextFilterator(ColumnTextFilterator<CompositeSensorConfiguration> filterator) {
        int colcount = compositeSensorViewer.getTable().getColumnCount();
        List<ColumnLabelProvider> providers = new ArrayList<ColumnLabelProvider>(colcount);
        for(int i = 0; i < colcount; i++) {
            ColumnLabelProvider lp = (ColumnLabelProvider) compositeSensorViewer.getLabelProvider(i);
            providers.add(lp);
        }
        filterator.setLabelProviders(providers);
    }

    /**
     * The menu is emptied and rebuilt each time it opens, and only an "additions" group marker is
     * added here. Its items therefore come from contributions registered against this view's site,
     * with the viewer as the selection provider they evaluate.
     */
    private void registerContextMenu() {
        MenuManager menuManager = new MenuManager();
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                //compositeSensorViewer is the selection provider for this view.
                manager.add(new GroupMarker("additions"));
            }
        });

        Menu createContextMenu = menuManager.createContextMenu(compositeSensorViewer.getControl());
        compositeSensorViewer.getControl().setMenu(createContextMenu);
        getViewSite().registerContextMenu(menuManager,
                                          compositeSensorViewer);
    }


    /**
     * Collects every selected row that is a CompositeSensorConfiguration, skipping anything else;
     * an empty selection yields an empty list. The viewer's selection is assumed to be a
     * StructuredSelection.
     */
    public Collection<CompositeSensorConfiguration> getSelectedSensors() {
        Collection<CompositeSensorConfiguration> selected = new ArrayList<CompositeSensorConfiguration>();
        List<Object> os = ((StructuredSelection)this.compositeSensorViewer.getSelection()).toList();
        for(Object o : os) {
            if(o instanceof CompositeSensorConfiguration) {
                selected.add((CompositeSensorConfiguration) o);
            }
        }
        return selected;
    }

    /**
     * Defines five columns, each pairing a label provider with a sorter built on that same
     * provider, so sort order follows the displayed text. The last-value column uses a sensor
     * value sorter instead of a text sorter. The order of the list fixes the column indices that
     * the filterator later walks.
     */
    private void setupColumns() {
        ColumnsInfo columnsInfo = new CompositeSensorColumnsInfo(this.compositeSensorViewer);
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

        CompositeSensorLabelLabelProvider compositeSensorLabelLabelProvider = new CompositeSensorLabelLabelProvider();
        ColumnInfo addColumn = new ColumnInfo("compositeSensorNameColumn",
                                              Messages.compositeSensorNameColumn,
                                              225,
                                              compositeSensorLabelLabelProvider,
                                              new GenericTextSorter(
                                                      compositeSensorLabelLabelProvider));
        columns.add(addColumn);

        CompositeSensorLastValueLabelProvider compositeSensorLastValueLabelProvider = new CompositeSensorLastValueLabelProvider();
        addColumn = new ColumnInfo("compositeSensorLastValueColumn",
                                   Messages.compositeSensorLastValueColumn,
                                   150,
                                   compositeSensorLastValueLabelProvider,
                                   new GenericSensorValueSorter(
                                           compositeSensorLastValueLabelProvider));
        columns.add(addColumn);

        CompositeSensorCompositeTypeLabelProvider compositeSensorCompositeTypeLabelProvider = new CompositeSensorCompositeTypeLabelProvider();
        addColumn = new ColumnInfo("compositeTypeColumn",
                                   Messages.compositeTypeColumn,
                                   150,
                                   compositeSensorCompositeTypeLabelProvider,
                                   new GenericTextSorter(
                                           compositeSensorCompositeTypeLabelProvider));
        columns.add(addColumn);

        CompositeSensorSensorTypeLabelProvider compositeSensorSensorTypeLabelProvider = new CompositeSensorSensorTypeLabelProvider();
        addColumn = new ColumnInfo("compositeSensorTypeColumn",
                                   Messages.compositeSensorTypeColumn,
                                   150,
                                   compositeSensorSensorTypeLabelProvider,
                                   new GenericTextSorter(
                                           compositeSensorSensorTypeLabelProvider));
        columns.add(addColumn);

        CompositeSensorDeviceGroupLabelProvider compositeSensorDeviceGroupLabelProvider = new CompositeSensorDeviceGroupLabelProvider();
        addColumn = new ColumnInfo("compositeSensorGroupsColumn",
                                   Messages.compositeSensorGroupsColumn,
                                   150,
                                   compositeSensorDeviceGroupLabelProvider,
                                   new GenericTextSorter(
                                           compositeSensorDeviceGroupLabelProvider));
        columns.add(addColumn);

        // Column creation goes through the ColumnsInfo subclass bound to the column order
        // preference key, which the constant's comment describes as storing column ordering and
        // widths.
        columnsInfo.createColumns(columns);
    }

    /**
     * Installs the two row actions: double-click opens the edit handler for the first selected
     * sensor, and the Delete key removes the selected sensors after a confirmation dialog.
     */
    private void addKeySupport() {
        this.compositeSensorViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // An empty selection is ignored so the permission check and the cast below always
                // have a first element.
                if ( ! compositeSensorViewer.getSelection().isEmpty()) {
                    if (hasDeviceAdminForCurrentSelection()) {
                        CompositeSensorConfiguration csc = (CompositeSensorConfiguration)((StructuredSelection)
                                compositeSensorViewer.getSelection()).getFirstElement();
                        // The sensor's type is mapped to a sensor type filter whose class path
                        // becomes the command's classpath parameter. The edit flag is passed as
                        // the string "true".
                        SensorTypeFilter.IFilter sensorType = sensorService.getSensorTypeFilterFromClasspath(csc.getSensorType());
                        String classpath = sensorType.getClassPath();
                        // The handler is instantiated and run directly with an ExecutionEvent
                        // built from the edit command, the parameter map and the handler service's
                        // current evaluation state, instead of being dispatched through the
                        // command framework.
                        CompositeSensorHandler handler = new CompositeSensorHandler();
                        IHandlerService handlerService = (IHandlerService) PlatformUI.getWorkbench()
                                .getService(IHandlerService.class);
                        ICommandService commandService = (ICommandService) PlatformUI.getWorkbench().getService(ICommandService.class);
                        Command editCommand = commandService.getCommand("com.obmenix.isxc.compositesensors.ui.compositeSensorCommand");
                        Map<String,String> parameters = new HashMap<String, String>();
                        parameters.put("com.obmenix.isxc.compositesensors.ui.commands.parameter.classpath", classpath);
                        parameters.put("com.obmenix.isxc.compositesensors.commands.parameter.edit", String.valueOf(true));
                        try {
                            handler.execute(new ExecutionEvent(editCommand, parameters, null, handlerService.getCurrentState()));
                        }
                        catch (ExecutionException e) {
                        }
                        // Reached whether or not execute threw, since ExecutionException is caught
                        // above, so the handler instance is always disposed after one use.
                        handler.dispose();
                    }
                }
            }

        });

        this.compositeSensorViewer.getTable().addKeyListener(new KeyListener() {
            public void keyReleased(KeyEvent e) {}
            public void keyPressed(KeyEvent e) {
               // Only a plain Delete press acts; Alt+Delete and Ctrl+Delete are ignored, while
               // Shift does not block it.
               if ((e.keyCode == SWT.DEL) && ((e.stateMask & SWT.ALT) == 0)
                        && ((e.stateMask & SWT.CTRL) == 0)) {
                   // Permission is checked against the first selected sensor before confirming,
                   // and each sensor is checked again before it is deleted.
                   if (hasDeviceAdminForCurrentSelection()) {
                           // The selection is captured before the modal dialog opens, so the
                           // sensors deleted are the ones that were selected when the key was
                           // pressed.
                           Collection<CompositeSensorConfiguration> toDelete = getSelectedSensors();
                           if (MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                         Messages.confirmDeleteTitle,
                                                         Messages.confirmDeleteMessage)) {
                                // Sensors the user does not administer are skipped silently. With
                                // three selected and permission on two, only those two are
                                // deleted.
                                for (CompositeSensorConfiguration cs : toDelete) {
                                  if (hasDeviceAdmin(cs)) {
                                      compositeSensorService.deleteCompositeSensor(cs);
                                  }
                               }
                           }
                   }
               }
            }
         });

    }

    /**
     * Checks whether the user has device admin permission for the parent
     * device of the first selected composite sensor.
     *
     * @return true if the user can edit the device sensors (aka device admin)
     */
    private boolean hasDeviceAdminForCurrentSelection() {
        //Only the first selected element is looked at
        CompositeSensorConfiguration csc = (CompositeSensorConfiguration)((StructuredSelection)this.compositeSensorViewer.getSelection()).getFirstElement();
        // getFirstElement returns null for an empty selection, which is treated as no permission.
        if (csc == null) {
            return false;
        }
        return hasDeviceAdmin(csc);
    }

    /**
     * Checks whether the user has device admin permission for the parent
     * device of the given composite sensor.
     */
    private boolean hasDeviceAdmin(CompositeSensorConfiguration csc) {
        // Resolves the sensor's parent device and asks the group permissions verifier whether the
        // user holds the bot-config permission on it. The request is a one-element device
        // collection under "selectedObject" and the permission name under "permParam".
        String deviceId = csc.getCustomSensorParentId();
        Device device = deviceService.getDevice(deviceId);

        Collection<Device> devicesForAccess = new ArrayList<Device>();
        devicesForAccess.add(device);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("permParam", Permission.PERM_BOT_CONFIG.toString());

        params.put("selectedObject", devicesForAccess);
        boolean hasDeviceAdmin = this.permissionService.hasPermission(
                "com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier", params);
        return hasDeviceAdmin;
    }


    /**
     * The create button is added only if the device controller verifier passes with an empty
     * parameter map. This is checked once, when the view's controls are created.
     */
    private void configureToolbar(){
        IPermissionsService permissionsService = (IPermissionsService) PlatformUI.getWorkbench().getService(IPermissionsService.class);
        boolean hasDeviceAdmin = permissionsService.hasPermission("com.obmenix.isxc.device.model.deviceControllerVerifier", new HashMap<String,Object>(1));
        if(hasDeviceAdmin){
            IToolBarManager toolbarmanager = this.getViewSite().getActionBars().getToolBarManager();
            toolbarmanager.add(new CreateCompositeSensorToolbarAction());
        }
    }

    /**
     * Removes the same three listeners registered in createPartControl, so the services stop
     * calling back into a disposed view.
     */
    @Override
    public void dispose() {
        this.compositeSensorService.removeCompositeSensorListener(this);
        this.sensorService.removeListener(this);
        this.deviceGroupService.removeDeviceGroupModelListener(this);
        super.dispose();
    }

	/**
     * Passing the focus request to the viewer's control.
     */
	@Override
	public void setFocus() {
        // Gives keyboard focus to the table itself, so the Delete key listener receives key
        // presses as soon as the view is activated.
        this.compositeSensorViewer.getTable().setFocus();
	}

    /**
     * Reloads the full list from the service on the UI thread rather than inserting cs into the
     * current input.
     */
    @Override
    public void compositeSensorCreated(final CompositeSensorConfiguration cs) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                CompositeSensorsView.this.compositeSensorViewer.setInput(
                        CompositeSensorsView.this.compositeSensorService.getCompositeSensors());
            }
        });
    }
    /**
     * Same full reload as on creation; the removed configuration disappears because the service's
     * list no longer contains it.
     */
    @Override
    public void compositeSensorRemoved(final CompositeSensorConfiguration cs) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                CompositeSensorsView.this.compositeSensorViewer.setInput(
                        CompositeSensorsView.this.compositeSensorService.getCompositeSensors());
            }
        });
    }
    /**
     * A full reload re-reads every row, so changes to any column of cs are shown.
     */
    @Override
    public void compositeSensorUpdated(final CompositeSensorConfiguration cs) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                CompositeSensorsView.this.compositeSensorViewer.setInput(
                        CompositeSensorsView.this.compositeSensorService.getCompositeSensors());
            }
        });
    }

    /**
     * Maps each added sensor to its composite configuration by sensor id, ignoring sensors that
     * are not composite. Only when at least one match exists is a refresh posted. update with null
     * properties re-renders the labels of just those rows.
     */
    @Override
    public void sensorsAdded(Collection<Sensor> sensors) {
        List<CompositeSensorConfiguration> cscs = new ArrayList<CompositeSensorConfiguration>();
        for(Sensor sensor : sensors) {
            CompositeSensorConfiguration csc = this.compositeSensorService.getConfigBySensorId(sensor.getId());
            if(csc != null) {
               cscs.add(csc);
            }
        }
        if(! cscs.isEmpty()) {
          Display.getDefault().asyncExec(new Runnable() {
            @Override
             public void run() {
                  CompositeSensorsView.this.compositeSensorViewer.update(cscs.toArray(), null);
            }
         });
        }
    }
    /**
     * Same mapping as sensorsAdded. A value change on one composite sensor's sensor re-renders
     * only that row, for example its last value column.
     */
    @Override
    public void sensorsUpdated(Collection<Sensor> sensors) {
        List<CompositeSensorConfiguration> cscs = new ArrayList<CompositeSensorConfiguration>();
        for(Sensor sensor : sensors) {
            CompositeSensorConfiguration csc = this.compositeSensorService.getConfigBySensorId(sensor.getId());
            if(csc != null) {
               cscs.add(csc);
            }
        }
        if(! cscs.isEmpty()) {
          Display.getDefault().asyncExec(new Runnable() {
            @Override
             public void run() {
                  CompositeSensorsView.this.compositeSensorViewer.update(cscs.toArray(), null);
            }
         });
        }
    }
    @Override
    public void sensorsRemoved(Collection<Sensor> sensors) {
    }

    @Override
    public void deviceGroupAdded(DeviceGroup group) {

    }

    /**
     * The groups column text depends on device group membership, so the whole list is reloaded
     * when a group is removed.
     */
    @Override
    public void deviceGroupRemoved(DeviceGroup group) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                 CompositeSensorsView.this.compositeSensorViewer.setInput(
                                   CompositeSensorsView.this.compositeSensorService.getCompositeSensors());
            }
        });
    }

    /**
     * The added and removed device id collections are not inspected; any group update triggers a
     * full reload of the list.
     */
    @Override
    public void deviceGroupUpdated(DeviceGroup group,
                                   Collection<String> devicesAdded,
                                   Collection<String> devicesRemoved) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                 CompositeSensorsView.this.compositeSensorViewer.setInput(
                                   CompositeSensorsView.this.compositeSensorService.getCompositeSensors());
            }
        });
    }

    /**
     * TextFilterator for the GlazedLists content provider that reports, for one element, the text
     * every column label provider shows for it.
     */
    public static class ColumnTextFilterator<E> implements TextFilterator<E> {
        /**
         * A copy-on-write list lets getFilterStrings iterate while setLabelProviders appends,
         * without a ConcurrentModificationException.
         */
        private List<ColumnLabelProvider> providers = new CopyOnWriteArrayList<ColumnLabelProvider>();
        @Override
        public void getFilterStrings(List<String> baseList, E element) {
            // Appends one string per provider in column order; a provider returning null adds a
            // null entry.
            for(ColumnLabelProvider provider : this.providers) {
                baseList.add(provider.getText(element));
            }
        }

        /**
         * Appends to the existing providers rather than replacing them.
         */
        public void setLabelProviders(List<ColumnLabelProvider> providers) {
            this.providers.addAll(providers);
        }
    }

    /**
     * Binds the generic column handling to this view's column order preference key, so this
     * table's ordering and widths are stored separately from other tables.
     */
    public static class CompositeSensorColumnsInfo extends ColumnsInfo {
        public CompositeSensorColumnsInfo(ColumnViewer viewer) {
            super(viewer, COMPOSITE_SENSORS_COLUMN_ORDER);
        }
    }
}
