/*
 * Lets the user pick, from three checkbox tables on sensor, device and group tabs, which of the
 * given persistent objects to put on a custom map. The constructor stores the three collections.
 * createDialogArea fetches the workbench services and builds the tabs through initViewers, which
 * calls setupViewer once per table to wire the filter bar, columns, custom property columns and a
 * select-all box; only then are the collections set as viewer inputs. The nested label providers
 * call those services while rows are drawn, so the services must be fetched before any input is
 * set. okPressed gathers the checked rows of all three tables and hands them to the map service,
 * refusing more than 100.
 */
package com.obmenix.isxc.maps.ui.internal.dialogs;

import com.obmenix.isxc.customproperties.model.services.ICustomPropertyService;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.labelproviders.CustomPropertyLabelProvider;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.dialogs.TableColumnChooserDialog;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.views.BaseCountableContentProvider;
import com.obmenix.isxc.widgetutils.views.ColumnViewerFilter;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.ICountableContentProvider;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.ColumnsInfo;
import com.obmenix.varlib.impl.PersistentImpl;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.impl.CustomSensorPodImpl;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.model.report.ICustomPropertyColumn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * The three viewers and their ColumnsInfo fields are assigned in initViewers and stay null until
 * createDialogArea runs, so okPressed and the column chooser listeners depend on the dialog area
 * having been built first.
 */
public class AddBackToMapDialog extends TitleAreaDialog {
	private final ICustomMapObservable customMap;
	private CheckboxTableViewer deviceViewer;
	private CheckboxTableViewer groupViewer;
	private CheckboxTableViewer sensorViewer;

	/**
	 * Each table passes its own key to ColumnsInfo as the sort-order key, so the three tables keep
	 * separate order state.
	 */
	private static final String ADD_TO_MAP_DEVICE_ORDER_KEY = "ADD_TO_MAP_DEVICE_ORDER_KEY"; //$NON-NLS-1$
	private static final String ADD_TO_MAP_SENSOR_ORDER_KEY = "ADD_TO_MAP_SENSOR_ORDER_KEY"; //$NON-NLS-1$
	private static final String ADD_TO_MAP_DEVICE_GROUP_ORDER_KEY = "ADD_TO_MAP_DEVICE_GROUP_ORDER_KEY"; //$NON-NLS-1$

	private ColumnsInfo devicesColumnsInfo;
	private ColumnsInfo sensorsColumnsInfo;
	private ColumnsInfo deviceGroupsColumnsInfo;

	/**
	 * Looked up from the workbench in createDialogArea; the nested label providers dereference
	 * them whenever rows are rendered.
	 */
	private IDeviceGroupService groupService;
	private IDeviceHelperService deviceHelperService;
	private ISensorHelperService sensorHelperService;
	private IDeviceService deviceService;
	private ISensorService sensorService;
	
	/**
	 * The constructor overwrites these with the caller's collections, so the initial empty sets
	 * are never used as viewer input.
	 */
	private Collection<PersistentImpl> devices = new HashSet<PersistentImpl>();
	private Collection<PersistentImpl> groups = new HashSet<PersistentImpl>();
	private Collection<PersistentImpl> sensors = new HashSet<PersistentImpl>();

	public AddBackToMapDialog(Shell parentShell, ICustomMapObservable customMap, 
			Collection<PersistentImpl> devices, 
			Collection<PersistentImpl> groups,
			Collection<PersistentImpl> sensors) {
		super(parentShell);
		this.customMap = customMap;
		this.devices = devices;
		this.groups = groups;
		this.sensors = sensors;

		// Resizable and maximizable, and application-modal so the rest of the application waits
		// until the dialog closes.
		setShellStyle(SWT.MAX | SWT.RESIZE
				| SWT.APPLICATION_MODAL);
	}

	@Override
	public void create() {

		// The title area exists only after super.create, so the title and message are set
		// afterwards.
		super.create();
		setTitle(Messages.addBackToMapDialogTitle);
		setMessage(Messages.addBackToMapDialogMessage);

	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// Starting size in pixels, 500 wide by 650 high; the RESIZE style still lets the user
		// change it.
		newShell.setSize(500, 650);
		newShell.setText(Messages.addBackToMapDialogTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Set the dialog context ID
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent,
						"com.obmenix.isxc.device.ui.AddBackToMapDialogContextId"); //$NON-NLS-1$
		setHelpAvailable(true);

		// Fetched before initViewers and setInput because setting input makes the viewers render
		// rows through the label providers, which call these services.
		deviceService = (IDeviceService) PlatformUI.getWorkbench()
				.getService(IDeviceService.class);
		deviceHelperService = (IDeviceHelperService) PlatformUI.getWorkbench()
				.getService(IDeviceHelperService.class);
		sensorHelperService = (ISensorHelperService) PlatformUI.getWorkbench()
				.getService(ISensorHelperService.class);
		groupService = (IDeviceGroupService) PlatformUI.getWorkbench()
				  .getService(IDeviceGroupService.class);
		sensorService = (ISensorService) PlatformUI.getWorkbench()
				.getService(ISensorService.class);

		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(1, true));
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TabFolder tabFolder = new TabFolder(content, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// initViewers assigns the three viewer fields, so the setInput calls must come after it.
		initViewers(tabFolder);
		// Each table gets the collection passed to the constructor; GenericContentProvider copies
		// it into its own list on every getElements call.
		deviceViewer.setInput(devices);
		groupViewer.setInput(groups);
		sensorViewer.setInput(sensors);
		return content;
	}
	
	private void initViewers(TabFolder tabFolder) {
		
		// Tabs appear in creation order: sensors first, then devices, then groups.
		Composite sensorsComp = new Composite(tabFolder, SWT.NONE);
		// Two grid columns put the filter bar and the column chooser toolbar side by side in the
		// first row, with the table below spanning both.
		sensorsComp.setLayout(new GridLayout(2, false));
		sensorsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		TabItem sensorsTab = new TabItem(tabFolder, SWT.DEFAULT);
		sensorsTab.setControl(sensorsComp);
		sensorsTab.setText(Messages.sensorsTabLabel);

		Composite devicesComp = new Composite(tabFolder, SWT.NONE);
		devicesComp.setLayout(new GridLayout(2, false));
		devicesComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		TabItem deviceTab = new TabItem(tabFolder, SWT.DEFAULT);
		deviceTab.setControl(devicesComp);
		deviceTab.setText(Messages.devicesTabLabel);
		
		Composite groupsComp = new Composite(tabFolder, SWT.NONE);
		// The groups tab has no column chooser toolbar, only the filter bar above its table.
		groupsComp.setLayout(new GridLayout(1, false));
		groupsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		TabItem groupsTab = new TabItem(tabFolder, SWT.DEFAULT);
		groupsTab.setControl(groupsComp);
		groupsTab.setText(Messages.groupsTabLabel);

		// devices
		GenericContentProvider deviceContentProvider = new GenericContentProvider();
		// Titles, label providers and sorters are parallel arrays: index i of each describes the
		// same column, and setupViewer reads all three by that index.
		String[] deviceTitles = { Messages.deviceColumnLabel,
				Messages.deviceTypeColumnLabel, Messages.deviceLocationColumnLabel, Messages.parentDeviceColumnLabel };
		ColumnLabelProvider[] deviceclps = {
				new DeviceNameWithImageLabelProvider(),
				new ParentDeviceTypeLabelProvider(), new DeviceLocationLabelProvider(), new ParentDeviceNameLabelProvider() };
		// Each sorter wraps the label provider of its own column, so sorting follows the text
		// shown in that column.
		AbstractInvertableViewerSorter[] deviceSorters = {
				new GenericTextSorter(deviceclps[0]),
				new GenericTextSorter(deviceclps[1]),
				new GenericTextSorter(deviceclps[2]),
				new GenericTextSorter(deviceclps[3]) };
		// Created before the toolbar and the viewer because the grid layout places children in
		// creation order.
		CustomViewerFilterBar deviceFilterBar = new CustomViewerFilterBar(
				devicesComp, SWT.NONE);
		ToolBar devicesToolbar = new ToolBar(devicesComp,
				SWT.FLAT);
		devicesToolbar.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_END));
		devicesToolbar.setLayout(new GridLayout());

		ToolItem devicesConfigureColumnsItem = new ToolItem(
				devicesToolbar, SWT.PUSH);

		devicesConfigureColumnsItem.setToolTipText(WidgetUtils
				.getColumnChooserItemText());
		devicesConfigureColumnsItem.setImage(WidgetUtils
				.getColumnChooserImageDescriptor().createImage());
		// The listener reads deviceViewer and devicesColumnsInfo only when clicked, so it sees the
		// values assigned further down in this method.
		devicesConfigureColumnsItem
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						TableColumnChooserDialog ccd = new TableColumnChooserDialog(
								getShell(), deviceViewer, devicesColumnsInfo
										.getColumns());
						ccd.open();
					}
				});
		
		deviceViewer = CheckboxTableViewer.newCheckList(devicesComp, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		deviceViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		deviceViewer.setContentProvider(deviceContentProvider);
		deviceViewer.getTable().setHeaderVisible(true);
		// Built on the finished viewer; setupViewer later fills it through createColumns.
		devicesColumnsInfo = new AddToMapColumnsInfo(
				deviceViewer, ADD_TO_MAP_DEVICE_ORDER_KEY);
		
		// false marks this as a non-sensor table, so its columns get the device category and only
		// device custom property columns.
		setupViewer(deviceViewer, devicesComp, deviceFilterBar, deviceContentProvider, deviceTitles, deviceclps, deviceSorters, 
				Messages.devicesShownLabel, devicesColumnsInfo, false);
		// groups
		GenericContentProvider groupContentProvider = new GenericContentProvider();
		// The group table's single column reuses the tab label as its title.
		String[] groupTitles = { Messages.groupsTabLabel };
		ColumnLabelProvider[] groupclps = {	new GroupNameLabelProvider() };
		AbstractInvertableViewerSorter[] groupSorters = {
				new GenericTextSorter(groupclps[0]) };
		CustomViewerFilterBar groupFilterBar = new CustomViewerFilterBar(
				groupsComp, SWT.NONE);
		
		groupViewer = CheckboxTableViewer.newCheckList(groupsComp, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		groupViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		groupViewer.setContentProvider(groupContentProvider);
		groupViewer.getTable().setHeaderVisible(true);
		deviceGroupsColumnsInfo = new AddToMapColumnsInfo(
				groupViewer, ADD_TO_MAP_DEVICE_GROUP_ORDER_KEY);

		// The group table also passes false, so its column shares the device category and it too
		// receives one device custom property column per key.
		setupViewer(groupViewer, groupsComp, groupFilterBar, groupContentProvider, groupTitles, groupclps, groupSorters, 
				Messages.deviceGroupsShownLabel, deviceGroupsColumnsInfo, false);
		
		// Sensors
		GenericContentProvider sensorsContentProvider = new GenericContentProvider();
		String[] sensorTitles = { Messages.sensorNameColumnLabel, Messages.deviceColumnLabel,
				Messages.deviceTypeColumnLabel, Messages.deviceLocationColumnLabel, Messages.parentDeviceColumnLabel };
		// The sensor table reuses ParentDeviceNameLabelProvider for its device column, which for a
		// sensor shows the hostname of the device found by the sensor's pod id.
		ColumnLabelProvider[] sensorclps = {
				new SensorNameLabelProvider(), new ParentDeviceNameLabelProvider(),
				new ParentDeviceTypeLabelProvider(), new SensorLocationLabelProvider(), new SensorParentDeviceLabelProvider()};
		AbstractInvertableViewerSorter[] sensorSorters = {
				new GenericTextSorter(sensorclps[0]),
				new GenericTextSorter(sensorclps[1]),
				new GenericTextSorter(sensorclps[2]),
				new GenericTextSorter(sensorclps[3]),
				new GenericTextSorter(sensorclps[4]) };
		CustomViewerFilterBar sensorFilterBar = new CustomViewerFilterBar(
				sensorsComp, SWT.NONE);
		ToolBar sensorToolbar = new ToolBar(sensorsComp,
				SWT.FLAT);
		sensorToolbar.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_END));
		sensorToolbar.setLayout(new GridLayout());

		ToolItem sensorConfigureColumnsItem = new ToolItem(
				sensorToolbar, SWT.PUSH);

		sensorConfigureColumnsItem.setToolTipText(WidgetUtils
				.getColumnChooserItemText());
		sensorConfigureColumnsItem.setImage(WidgetUtils
				.getColumnChooserImageDescriptor().createImage());
		sensorConfigureColumnsItem
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						TableColumnChooserDialog ccd = new TableColumnChooserDialog(
								getShell(), sensorViewer, sensorsColumnsInfo
										.getColumns());
						ccd.open();
					}
				});
		
		sensorViewer = CheckboxTableViewer.newCheckList(sensorsComp, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		sensorViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		sensorViewer.setContentProvider(sensorsContentProvider);
		sensorViewer.getTable().setHeaderVisible(true);
		sensorsColumnsInfo = new AddToMapColumnsInfo(
				sensorViewer, ADD_TO_MAP_SENSOR_ORDER_KEY);
		// true adds the sensor category and a second, sensor-associated custom property column per
		// key.
		setupViewer(sensorViewer, sensorsComp, sensorFilterBar, 
				sensorsContentProvider, sensorTitles,
				sensorclps, sensorSorters, 
				Messages.sensorsShownLabel, sensorsColumnsInfo, true);

	}
	
	/**
	 * Finishes one table: connects the filter bar to the viewer, builds one ColumnInfo per label
	 * provider, appends custom property columns, creates the table columns through columnsInfo and
	 * adds a select-all check box under the table. titles, labelProviders and sorters must have
	 * the same length, at least one and at most five, since index 0 is read unconditionally and
	 * widths holds five entries.
	 */
	private void setupViewer(final CheckboxTableViewer viewer, Composite parent, CustomViewerFilterBar filterBar, ICountableContentProvider contentProvider,
			String[] titles, ColumnLabelProvider[] labelProviders, AbstractInvertableViewerSorter[] sorters, String labelFormat, ColumnsInfo columnsInfo,
			boolean isSensorViewer) {
		
		// set up filter bar
		filterBar.setContentProvider(contentProvider);
		// The bar is given the same content provider instance the viewer uses, together with a
		// filter bound to this viewer.
		filterBar.setFilter(new ColumnViewerFilter(viewer));
		filterBar.setViewer(viewer);

		GridData filterData = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		filterBar.setLayoutData(filterData);
		filterBar.setLabelFormat(labelFormat);
		
		// Default pixel widths by column position; the sensor table uses all five, the device
		// table the first four and the group table only the first.
		int[] widths = {225, 150, 200, 200, 225};

		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		
		// The first column, holding the object's name, is marked force-display, while every later
		// standard column is not.
		ColumnInfo addColumn = new ColumnInfo(titles[0], titles[0], widths[0],
				labelProviders[0], sorters[0]);
		addColumn.setForceDisplay(true);
		columns.add(addColumn);

		for (int i = 1; i < labelProviders.length; i++) {
			addColumn = new ColumnInfo(titles[i], titles[i], widths[i],
					labelProviders[i], sorters[i]);
			addColumn.setForceDisplay(false);
			columns.add(addColumn);
		}

		// Every standard column gets one category tag; the group table, passing false, is tagged
		// with the device category.
		if (isSensorViewer) {
			for (ColumnInfo modifyColumn : columns) {
				modifyColumn.setColumnCategory("com.obmenix.isxc.device.ui.sensorcategory"); //$NON-NLS-1$
			}
		} else {
			for (ColumnInfo modifyColumn : columns) {
				modifyColumn.setColumnCategory("com.obmenix.isxc.device.ui.devicecategory"); //$NON-NLS-1$
			}
		}
		// Custom property columns are appended after the standard ones, so they take the later
		// positions in the list.
		createCustomPropertyColumns(columns, isSensorViewer);

		// Columns are created only once the list is complete, standard and custom together.
		columnsInfo.createColumns(columns);
		// Created in parent after the viewer, so the grid layout puts it in the row below the
		// table.
		final Button selectAllButton = new Button(parent, SWT.CHECK);
		selectAllButton.setText(Messages.selectAll);
		selectAllButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				// Checks or unchecks each row currently in the table to match the box; objects
				// filtered out of the table have no item here and are not touched.
				TableItem[] items = viewer.getTable().getItems();
				for (TableItem item : items) {
					item.setChecked(selectAllButton.getSelection());
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				// The box is ticked only when every row is checked: 3 checked of 3 rows ticks it,
				// 2 of 3 clears it. This runs on viewer selection changes.
				if (viewer.getCheckedElements().length == viewer.getTable().getItemCount()) {
					selectAllButton.setSelection(true);
				} else {
					selectAllButton.setSelection(false);
				}
			}
		});
	}
	
	/**
	 * Create CustomPropertyColumn for all CustomProperties. Custom Property
	 * Columns can be displayed on the Device table
	 * 
	 * @param columns
	 *            the collection to add the new CustomPropertyColumns to
	 */
	private void createCustomPropertyColumns(List<ColumnInfo> columns, boolean isSensorViewer) {
		// Every key known to the custom property service yields columns: one for a non-sensor
		// table, two for the sensor table. With 3 keys the sensor table grows from 5 to 11 columns
		// and the device table from 4 to 7.
		ICustomPropertyService customPropertyService = (ICustomPropertyService) PlatformUI
				.getWorkbench().getService(ICustomPropertyService.class);
		Collection<CustomPropertyKey> customPropertyKeys = customPropertyService
				.getCustomPropertyKeys();
		for (CustomPropertyKey customPropertyKey : customPropertyKeys) {
			createCustomPropertyColumn(customPropertyKey, columns, isSensorViewer);
		}
	}

	/**
	 * Create a CustomPropertyColumn for a CustomPropertyKey. Custom Property
	 * Columns can be displayed on the Device table
	 * 
	 */
	private void createCustomPropertyColumn(CustomPropertyKey key,
			List<ColumnInfo> columns, boolean isSensorViewer) {

		// The provider reads the property by key id with device association, and the sorter wraps
		// the same provider so the column sorts by its shown text.
		ColumnLabelProvider lp = new CustomPropertyLabelProvider(
				String.valueOf(key.getId()),
				ICustomPropertyColumn.AssociationType.DEVICE);
		// The id joins property name and association type with a colon, which keeps the device and
		// sensor columns of one key distinct; the header is the localized pattern filled with the
		// property name.
		ColumnInfo info = new ColumnInfo(key.getPropertyName()
				+ ":" + ICustomPropertyColumn.AssociationType.DEVICE, //$NON-NLS-1$
				NLS.bind(Messages.customPropertyDeviceColumnHeader, new Object[] {key.getPropertyName()}),
				150, lp, new GenericTextSorter(lp));
		info.setColumnCategory("com.obmenix.isxc.customproperties.ui.category"); //$NON-NLS-1$
		// Disabled by default, so the column exists but is not shown until the user enables it.
		info.setDefaultEnabled(false);
		columns.add(info);
		
		// Sensor tables also get a sensor-associated column for the same key, built the same way.
		if (isSensorViewer) {
			lp = new CustomPropertyLabelProvider(
					String.valueOf(key.getId()),
					ICustomPropertyColumn.AssociationType.SENSOR);
			info = new ColumnInfo(key.getPropertyName()
					+ ":" + ICustomPropertyColumn.AssociationType.SENSOR, //$NON-NLS-1$
					NLS.bind(Messages.customPropertySensorColumnHeader, new Object[] {key.getPropertyName()}),
					150, lp, new GenericTextSorter(lp));
			info.setColumnCategory("com.obmenix.isxc.customproperties.ui.category"); //$NON-NLS-1$
			info.setDefaultEnabled(false);
			columns.add(info);
		}
	}
	
	@Override
	protected void okPressed() {
		// Only rows present in the table are read, so objects filtered out of the table are not
		// collected.
		TableItem[] deviceItems = deviceViewer.getTable().getItems();
		TableItem[] groupItems = groupViewer.getTable().getItems();
		TableItem[] sensorItems = sensorViewer.getTable().getItems();
		
		// A HashSet, so an object found in more than one table is counted once.
		Collection<PersistentImpl> selectedObjects = new HashSet<PersistentImpl>();
		IMapService mapService = (IMapService) PlatformUI.getWorkbench().getService(IMapService.class);
		
		for (TableItem tableItem : deviceItems) {
			// Items whose data is not a PersistentImpl are skipped even when checked.
			if (tableItem.getChecked() && (tableItem.getData() instanceof PersistentImpl)) {
				selectedObjects.add((PersistentImpl) tableItem.getData());
			}
		}
		
		for (TableItem tableItem : groupItems) {
			if (tableItem.getChecked() && (tableItem.getData() instanceof PersistentImpl)) {
				selectedObjects.add((PersistentImpl) tableItem.getData());
			}
		}
		
		for (TableItem tableItem : sensorItems) {
			if (tableItem.getChecked() && (tableItem.getData() instanceof PersistentImpl)) {
				selectedObjects.add((PersistentImpl) tableItem.getData());
			}
		}

		// At most 100 objects: 100 proceeds, 101 shows an error and returns without calling
		// super.okPressed, leaving the dialog open with its checks intact.
		if (selectedObjects.size() <= 100) {
			// The map view is looked up by id on the active page; if it is not open or has no
			// selected map, nothing is added but the dialog still closes.
			MapEditorView mapView = ((MapEditorView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.obmenix.isxc.maps.ui.mapview")); //$NON-NLS-1$
			if (mapView != null && mapView.getSelectedMap() != null) {
				// The objects go to the map this dialog was opened for, with the view passed
				// along.
				mapService.addObjectsToMap(customMap, selectedObjects, mapView);
			}
			super.okPressed();
		} else {
			MessageDialog.openError(Display.getDefault().getActiveShell(), 
					Messages.addBackToMapDialogTitle, 
					Messages.tooManyItemsSelected);
		}
	}
	
	/**
	 * Adds nothing to ColumnsInfo; it only forwards the viewer and the per-table order key.
	 */
	private static class AddToMapColumnsInfo extends ColumnsInfo {

		public AddToMapColumnsInfo(ColumnViewer viewer, String sortOrderKey) {
			super(viewer, sortOrderKey);
		}
	}
	
	/**
	 * Returns null text and image for anything that is not a Sensor, so cells for other element
	 * types stay blank.
	 */
	private class SensorNameLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String result = null;
			if (element instanceof Sensor) {
				result = sensorHelperService
						.getSensorName((Sensor) element);
			}
			return result;
		}

		@Override
		public Image getImage(Object element) {
			Image result = null;
			if (element instanceof Sensor) {
				result = sensorHelperService
						.getImage((Sensor) element, null, false);
			}
			return result;
		}
	}
	
	/**
	 * For a sensor, resolves its pod device by pod id and shows that device's hostname; for a
	 * device, shows the parent label from the helper service.
	 */
	private class ParentDeviceNameLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String result = null;
			if (element instanceof Sensor) {
				result = deviceHelperService.getHostname(deviceService.getDevice(((Sensor) element).getPodId()));
			} else if (element instanceof Device) {
				Device device = (Device) element;
				result = deviceHelperService.getParentLabel(device, deviceService);
			}
			return result;
		}
	}
	
	/**
	 * Sensors show the type of their pod device, devices their own type; other elements get null.
	 */
	private class ParentDeviceTypeLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String result = null;
			if (element instanceof Sensor) {
				result = deviceHelperService.getType(deviceService.getDevice(((Sensor) element).getPodId()));
			} else if (element instanceof Device) {
				Device device = (Device) element;
				result = deviceHelperService.getType(device);
			}
			return result;
		}
	}
	
	/**
	 * Goes one step beyond ParentDeviceNameLabelProvider: for a sensor it shows the parent label
	 * of the sensor's pod device rather than the pod itself.
	 */
	private class SensorParentDeviceLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String result = null;
			if (element instanceof Sensor) {
				result = deviceHelperService.getParentLabel(deviceService.getDevice(((Sensor) element).getPodId()), deviceService);
			}
			return result;
		}
	}
	
	private class DeviceNameWithImageLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			String result = null;
			if (element instanceof Device) {
				
				// A custom sensor pod is named after the first id its sensor id collection yields;
				// a pod with no sensors gets null text.
				if (element instanceof CustomSensorPodImpl) {
					Collection<String> sensorIds = sensorService.getSensorIds(((Device) element).getId(), false);
					if (!sensorIds.isEmpty()) {
						Sensor s = sensorService.getSensor(sensorIds.iterator().next());
						result = sensorHelperService.getSensorName(s);
					}
				} else {
					result = deviceHelperService.getHostname((Device) element);
				}
			}
			return result;
		}

		@Override
		public Image getImage(Object element) {

			Image result = null;
			// Every device gets an image from the helper, including custom sensor pods whose text
			// comes from a sensor.
			if (element instanceof Device) {
				result = deviceHelperService.getImage((Device) element, null, false);
			}
			return result;
		}
	}
	
	private class DeviceLocationLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String result = null;
			if (element instanceof Device) {
				result = deviceHelperService.getLocation((Device) element);
			}
			return result;
		}
	}
	
	private class SensorLocationLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String result = null;
			// Location comes from the sensor helper, not from the sensor's pod device.
			if (element instanceof Sensor) {
				result = sensorHelperService.getSensorLocation((Sensor) element);
			}
			return result;
		}
	}
	
	private class GroupNameLabelProvider extends ColumnLabelProvider {
	    @Override
	    public String getText(Object element) {
	      String result = null;
	      // Groups show their own label, and every group gets the same image from the group
	      // service.
	      if (element instanceof DeviceGroup) {
	        result = ((DeviceGroup) element).getLabel();
	      }
	      return result;
	    }

	    @Override
	    public Image getImage(Object element) {
	      Image result = null;
	      if (element instanceof DeviceGroup) {
	        result = groupService.getDeviceGroupImage();
	      }
	      return result;
	    }
	}
	
	/**
	 * Flat content provider used by all three tables: no element has children or a parent.
	 */
	private static class GenericContentProvider extends BaseCountableContentProvider
	  implements ITreeContentProvider {
		
		public GenericContentProvider() {
	      // Starts empty so filteredInput is not null before the first getElements call.
	      this.filteredInput = new ArrayList<Object>();
	    }

		/**
		 * Copies the input collection into a fresh input list on every call, then calls
		 * dataChanged before returning filteredInput, so the rows shown are whatever filteredInput
		 * holds after that call. Any input that is not a Collection, including null, yields no
		 * rows.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Collection) {
				input = new ArrayList<Object>();
				for (Object object : (Collection) inputElement) {
					input.add(object);
				}
				dataChanged();
				return filteredInput.toArray(new Object[0]);
			}
			return new Object[0];
		}

		public void dispose() {
		}

		@SuppressWarnings("unchecked")
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			// Stores the new input with an unchecked cast, then refreshes the viewer, which calls
			// getElements again and rebuilds input from the collection.
			input = (Collection<Object>)newInput;
			viewer.refresh();
		}

		public Object[] getChildren(Object parentElement) {
			return new Object[0];
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return false;
		}
		
	}
}
