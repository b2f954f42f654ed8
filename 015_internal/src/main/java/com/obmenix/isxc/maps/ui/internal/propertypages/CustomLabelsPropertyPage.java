/*
 * Builds a workbench property page where the user sets the map shown in the map view to display
 * device labels taken from a chosen device-view column, and to show sensor values for a default
 * sensor type. createContents fills the label controls, loads the map's devices and their sensor
 * types in a progress dialog, builds the sensor-type tree from that result, then copies the map's
 * current settings into the controls and records them as a baseline. On OK, hasChanged compares
 * the controls with that baseline. If anything differs, the new settings go to the map as commands
 * on the map view's command stack.
 */
package com.obmenix.isxc.maps.ui.internal.propertypages;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.columns.IDevicesViewColumn;
import com.obmenix.isxc.device.ui.services.IDeviceViewService;
import com.obmenix.isxc.maps.model.ICustomMapCommandFactory;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.contentproviders.SensorTypesContentProvider;
import com.obmenix.isxc.maps.ui.internal.labelproviders.SensorNameLabelProvider;
import com.obmenix.isxc.maps.ui.internal.sorters.SensorNameSorter;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.widgetutils.sorters.TreeSortSelectionListener;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorType;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Creates the property page contents for labels/icon customization.
 */
public class CustomLabelsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	/**
	 * The map being edited, taken from the map view's selected map in createContents.
	 */
	private ICustomMapObservable customMap;
	/**
	 * Read-only map holding the default-settings group's values, which setDefaults copies into the
	 * label controls.
	 */
	private ICustomMapObservable defaultMap;
	private IDeviceViewService deviceViewService;
	/**
	 * Column id to device-view column, used to fill the label combo and to turn a stored icon
	 * label id back into a combo entry.
	 */
	private Map<String, IDevicesViewColumn> idToDeviceViewColumnMap;
	private IMapService mapService;
	private ISensorHelperService sensorHelperService;
	private IDeviceService deviceService;
	private ComboViewer chooseIconCombo;
	private Button showIdentityLabelsButton;
	/**
	 * The old* fields are the values shown when the page opened (or last applied); hasChanged
	 * compares the controls against them.
	 */
	private String oldLabelId;
	private boolean oldShowIdentifyLabelEnabled;
	private boolean oldShowSensorValuesEnabled;
	private SensorType oldDefaultSensorType;
	
	private Button showSensorValuesButton;
	private TreeViewer defaultSensorTypesViewer;
	
	/**
	 * Sensor filters mapped to the sensor types grouped under each one. Its key set is the tree's
	 * input, and the content provider receives the map itself.
	 */
	private Map<SensorTypeFilter.IFilter, Collection<SensorType>> allSensorFiltersAndTypes;
	
	/**
	 * Sensors of the loaded devices grouped per device, filled by the background load in
	 * getDevicesAndSensors.
	 */
	private final Map<Device, Collection<Sensor>> selectedDeviceSensors = new HashMap<Device, Collection<Sensor>>();
	/**
	 * Passed to the name label provider of the sensor-type column; this page only creates the map.
	 */
	private final Map<Device, Sensor> chosenSensors = new HashMap<Device, Sensor>();
	private List<Device> selectedDeviceList;
	
	/**
	 * Device-view columns whose ids are listed here are never offered as label sources in the
	 * combo.
	 */
	private static final List<String> columnIgnoreList = new ArrayList<String>();

	static {
		columnIgnoreList.add("com.obmenix.isxc.device.ui.devicegroupcolumn"); //$NON-NLS-1$
		columnIgnoreList.add("com.obmenix.isxc.device.ui.applicationversioncolumn"); //$NON-NLS-1$
		columnIgnoreList.add("com.obmenix.isxc.device.ui.maintenancemodecolumn"); //$NON-NLS-1$
		columnIgnoreList.add("com.obmenix.isxc.device.ui.parentdevicecolumn"); //$NON-NLS-1$
		columnIgnoreList.add("com.obmenix.isxc.device.ui.deviceseveritycolumn"); //$NON-NLS-1$
		columnIgnoreList.add("com.obmenix.isxc.device.ui.serialnumbercolumn"); //$NON-NLS-1$
	}
	
	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.device.ui.MapLabelsPropertyPageContextId"); //$NON-NLS-1$
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.obmenix.isxc.maps.ui.mapview"); //$NON-NLS-1$
		if (part instanceof MapEditorView) {
			customMap = ((MapEditorView)part).getSelectedMap();
		}
		
		deviceViewService = (IDeviceViewService) PlatformUI.getWorkbench().getService(IDeviceViewService.class);
		mapService = (IMapService) PlatformUI.getWorkbench().getService(IMapService.class);
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		defaultMap = mapService.getReadOnlyCustomMap("defaultSettingsDeviceGroupId"); //$NON-NLS-1$

		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayout(new GridLayout(1, false));
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createLabelsGroup(contents);
		// Must run before createValueGroup, because the tree's content provider takes
		// allSensorFiltersAndTypes when it is built. dialog.run does not return until the runnable
		// has finished, so the field is set by then, and is an empty map if loading failed.
		getDevicesAndSensors(parent);
		createValueGroup(contents);
	
		initializeControls();

		return contents;
	}

	/**
	 * The check box enables the combo, so a label column can only be picked while labels are
	 * shown. The combo lists every known device-view column except the ignored ones.
	 */
	private void createLabelsGroup(Composite contents) {
		Group labelsGroup = new Group(contents, SWT.NONE);
		labelsGroup.setText(Messages.iconLabelsLabel);
		labelsGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		labelsGroup.setLayout(new GridLayout(2, false));

		showIdentityLabelsButton = new Button(labelsGroup, SWT.CHECK);
		showIdentityLabelsButton.setText(Messages.showLabelsOptionLabel);
		GridData gridData = new GridData();
		showIdentityLabelsButton.setLayoutData(gridData);
		showIdentityLabelsButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				chooseIconCombo.getCombo().setEnabled(showIdentityLabelsButton.getSelection());
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});


		chooseIconCombo = new ComboViewer(labelsGroup, SWT.READ_ONLY);
		chooseIconCombo.setContentProvider(new ArrayContentProvider());
		chooseIconCombo.getCombo().setLayoutData(new GridData());
		chooseIconCombo.getCombo().setVisibleItemCount(10);
		// Elements that are not device-view columns show as an empty string.
		chooseIconCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof IDevicesViewColumn) {
					IDevicesViewColumn column = (IDevicesViewColumn)element;
					return column.getColumnTitle();
				}
				return ""; //$NON-NLS-1$
			}
		});

		Collection<IDevicesViewColumn> input = new ArrayList<IDevicesViewColumn>();
				
		idToDeviceViewColumnMap = deviceViewService.getIdToDeviceViewColumnMap();
		// Column ids are looked up one by one, so the combo gets the column objects, minus the
		// ignored ids.
		if (!idToDeviceViewColumnMap.isEmpty()) {
			for (String columnId : idToDeviceViewColumnMap.keySet()) {
				if (!columnIgnoreList.contains(columnId)) {
					input.add(idToDeviceViewColumnMap.get(columnId));
				}
			}
		}
		
		// Sorts by column title ignoring case, with non-column elements treated as an empty title.
		// For example, "serial" comes before "Status".
		Collections.sort((List<?>)input, new Comparator<Object>() {

			@Override
			public int compare(Object o1, Object o2) {
				String label1 = ""; //$NON-NLS-1$
				String label2 = ""; //$NON-NLS-1$
				if (o1 instanceof IDevicesViewColumn) {
					label1 = ((IDevicesViewColumn)o1).getColumnTitle();
				}
				if (o2 instanceof IDevicesViewColumn) {
					label2 = ((IDevicesViewColumn)o2).getColumnTitle();
				}
				return label1.toLowerCase().compareTo(label2.toLowerCase());
			}
			
		});
		
		chooseIconCombo.setInput(input);
	}
	
	/**
	 * Resolves the map's child ids to devices, dropping ids for which the device service returns
	 * null. It then runs the sensor query in a ProgressMonitorDialog. With fork set to true the
	 * runnable runs on a worker thread while the dialog keeps the UI responsive; cancel is off.
	 */
	private void getDevicesAndSensors(Composite parent) {
		selectedDeviceList = new ArrayList<Device>();	
		Set<String> childIds = customMap.getChildrenIds();
		Device curDevice = null;
		for (String childId : childIds) {
			curDevice = deviceService.getDevice(childId);
			if (curDevice != null) {
				selectedDeviceList.add(curDevice);
			}
		}

		// time to bring out the waiting semaphore/dialog
		Shell parentShell = parent.getShell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(parentShell);
		sensorHelperService = (ISensorHelperService) PlatformUI.getWorkbench().getService(ISensorHelperService.class);
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		final IDeviceSensorService sensorService = (IDeviceSensorService) PlatformUI.getWorkbench().getService(IDeviceSensorService.class);
		
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// The amount of work is unknown, so the monitor shows an indeterminate bar rather
				// than a percentage.
				monitor.beginTask(Messages.retrievingSensorSettingsMessage, IProgressMonitor.UNKNOWN);
			    Collection<SensorType> sensorTypes = sensorService.getSensorTypes(selectedDeviceList);
			          
                // construct the filters...
			    allSensorFiltersAndTypes = constructSensorFilterModel(sensorTypes);
			            
			    // Sensors are only fetched when at least one child id resolved to a device. The
			    // type filters above are still built either way.
			    if (selectedDeviceList != null && !selectedDeviceList.isEmpty()) {
			    	Collection<Sensor> sensors = sensorService.getSensors(selectedDeviceList);

			    	for(Sensor sensor : sensors) {

			    		// Sensors are grouped by the device found for their pod id. The first
			    		// sensor of a device creates its set, and later ones are added to it. If
			    		// no device is found, HashMap stores the sensors under the null key.
			    		if(selectedDeviceSensors.get(deviceService.getDevice(sensor.getPodId())) == null){
			    			Collection<Sensor> deviceSensors = new HashSet<Sensor>();

			    			deviceSensors.add(sensor);
			    			selectedDeviceSensors.put(deviceService.getDevice(sensor.getPodId()), deviceSensors);
			    		} else {
			    			selectedDeviceSensors.get(deviceService.getDevice(sensor.getPodId())).add(sensor); 
			    		}
			    	}
			    }

				monitor.done();
			}

		};

		try {
			dialog.run(true, false, runnable);
		} catch (InvocationTargetException | InterruptedException e) {
			// Failures while loading the sensors leave the sensor type tree empty.
			if (allSensorFiltersAndTypes == null) {
				allSensorFiltersAndTypes = new HashMap<SensorTypeFilter.IFilter, Collection<SensorType>>();
			}
		}
	}

	/**
	 * The value group holds the show-values check box above the sensor-type tree. The tree is
	 * where the user picks which sensor type supplies the values.
	 */
	private void createValueGroup(Composite parent) {
		Group valueGroup = new Group(parent, SWT.NONE);
		valueGroup.setText(Messages.iconValueLabel);
		valueGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		valueGroup.setLayout(new GridLayout(1, false));
		
		showSensorValuesButton = new Button(valueGroup, SWT.CHECK);
		showSensorValuesButton.setText(Messages.showSensorLabelsOptionLabel);
		showSensorValuesButton.setLayoutData(new GridData());
		
		createDefaultSensorTab(valueGroup);
	}
	
	private void createDefaultSensorTab(Composite tabFolder) {
		// The tree is given a 400-pixel height hint. The name column is 500 pixels wide, set in
		// setupSensorTypesColumns.
		defaultSensorTypesViewer = new TreeViewer(tabFolder, SWT.BORDER | SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
		gridData.heightHint = 400;
		defaultSensorTypesViewer.getTree().setLayoutData(gridData);

		// The content provider gets the filter map as it is now, so it must already be set here.
		// createContents ensures this by calling getDevicesAndSensors first.
		defaultSensorTypesViewer.setContentProvider(new SensorTypesContentProvider(allSensorFiltersAndTypes));
		setupSensorTypesColumns(defaultSensorTypesViewer, 500);
	}
	
	/**
	 * Turns a flat list of sensor types into filter -> types. External types are skipped, and
	 * duplicates are removed by the key label + class path, with the first one seen kept. For
	 * example, two types labelled "Temp" with the same class path give one entry. Types for which
	 * SensorTypeFilter returns no filter are left out. A null input gives an empty map.
	 */
	private Map<SensorTypeFilter.IFilter, Collection<SensorType>> constructSensorFilterModel(Collection<SensorType> sensorTypes){
        // construct the filters...
        Map<SensorTypeFilter.IFilter, Collection<SensorType>> result = new HashMap<SensorTypeFilter.IFilter, Collection<SensorType>>();
        if (sensorTypes != null) {
        	Map<String, SensorType> allTypes = new HashMap<String, SensorType>();
        	for (SensorType sensorType : sensorTypes) {
        		if (!sensorType.isExternal()) {
        			String id = sensorType.getLabel() + sensorType.getClassPath();
        			if (allTypes.get(id) == null) {
        				allTypes.put(id, sensorType);
        			}
        		}
        	}

	        // The order follows HashMap iteration, so the type lists are unordered. Sorting is
	        // left to the tree's sorter.
	        Collection<SensorType> typeValues = allTypes.values();
	        for (SensorType type : typeValues) {
	          SensorTypeFilter.IFilter filter = SensorTypeFilter.getFilter(type);
	          if (filter != null) {
	        	  if (result.get(filter) != null) {
	        		  Collection<SensorType> collection = result.get(filter);
	        		  collection.add(type);
	        	  } else {
	        		  List<SensorType> sensorTypeList = new ArrayList<SensorType>();
	        		  sensorTypeList.add(type);
	        		  result.put(filter, sensorTypeList);
	        	  }
	          }
	        }
	    }
        return result;
	}
	
	/**
	 * Adds the single name column and makes it the sort column. Its label provider gets
	 * chosenSensors and customMap along with the helper service.
	 */
	private void setupSensorTypesColumns(TreeViewer viewer, int width){
        // setup name column
        TreeViewerColumn tvc = new TreeViewerColumn(viewer, SWT.LEFT);
        tvc.setLabelProvider(new SensorNameLabelProvider(sensorHelperService, chosenSensors, customMap));
        tvc.getColumn().setText(Messages.sensorNameColumnLabel);
        tvc.getColumn().setWidth(width);
        // turn on sorting
        TreeSortSelectionListener tssl = new TreeSortSelectionListener(viewer, tvc.getColumn(), new SensorNameSorter(), SWT.DOWN, false);
        tssl.chooseColumnForSorting();
	}
	
	/**
	 * Resets the label controls to the default-settings map. The device label column is selected
	 * first as a fallback, and the stored icon label id replaces it only when that id maps to a
	 * known column. The value controls are left unchanged.
	 */
	protected void setDefaults() {
		showIdentityLabelsButton.setSelection(defaultMap.getMap().getShowLabels());
		
		IDevicesViewColumn defaultColumn = idToDeviceViewColumnMap.get("com.obmenix.isxc.device.ui.devicelabelcolumn"); //$NON-NLS-1$
		chooseIconCombo.setSelection(new StructuredSelection(defaultColumn));
		
		String labelId = defaultMap.getMap().getIconLabelId();
		if (labelId != null) {
			IDevicesViewColumn labelColumn = idToDeviceViewColumnMap.get(labelId);
			if (labelColumn != null) {
				chooseIconCombo.setSelection(new StructuredSelection(labelColumn));
			}
		}
		chooseIconCombo.getCombo().setEnabled(showIdentityLabelsButton.getSelection());
	}
	
	/**
	 * Loads the edited map's settings into every control and then snapshots them into the old*
	 * fields. It runs after both groups exist, so the snapshots reflect exactly what the user
	 * sees.
	 */
	private void initializeControls() {
		showIdentityLabelsButton.setSelection(customMap.getMap().getShowLabels());
		
		// The device label column is selected first, so the combo holds a column even when the map
		// has no icon label id, or an id no longer known.
		IDevicesViewColumn defaultColumn = idToDeviceViewColumnMap.get("com.obmenix.isxc.device.ui.devicelabelcolumn"); //$NON-NLS-1$
		chooseIconCombo.setSelection(new StructuredSelection(defaultColumn));
		
		String labelId = customMap.getMap().getIconLabelId();
		if (labelId != null) {
			IDevicesViewColumn labelColumn = idToDeviceViewColumnMap.get(labelId);
			if (labelColumn != null) {
				chooseIconCombo.setSelection(new StructuredSelection(labelColumn));
			}
		}
		chooseIconCombo.getCombo().setEnabled(showIdentityLabelsButton.getSelection());
		
		oldShowIdentifyLabelEnabled = showIdentityLabelsButton.getSelection();
		// The baseline label id is read back from the combo rather than the map. This keeps the id
		// that was actually resolved, such as the fallback column.
		oldLabelId = ((IDevicesViewColumn)((StructuredSelection)chooseIconCombo.getSelection()).getFirstElement()).getColumnId();
		
		// The tree's input is the set of filters; the content provider supplies the types beneath
		// each one.
		defaultSensorTypesViewer.setInput(allSensorFiltersAndTypes.keySet());

		defaultSensorTypesViewer.getSorter().sort(defaultSensorTypesViewer, defaultSensorTypesViewer.getExpandedElements());
		showSensorValuesButton.setSelection(customMap.getMap().getShowSensorLabels(false));
		oldShowSensorValuesEnabled = showSensorValuesButton.getSelection();
		
		SensorType sensorType = customMap.getMap().getSensorType();
		// The tree is expanded fully first so the viewer can find and reveal the saved type. After
		// that, only the selected item and its parent item stay expanded.
		if (customMap.getMap().getShowSensorLabels() && sensorType != null) {
			defaultSensorTypesViewer.expandAll();
			defaultSensorTypesViewer.setSelection(new StructuredSelection(sensorType), true);
			TreeItem[] selection = defaultSensorTypesViewer.getTree().getSelection();
			if (selection != null && selection.length > 0) {
				TreeItem selectedElement = selection[0];
				TreeItem parentItem = selectedElement.getParentItem();
				defaultSensorTypesViewer.setExpandedElements(new Object[] {parentItem.getData(), selectedElement.getData()});
			}
		}
		
		// The map's sensor type is stored even when value labels are off, so a matching tree
		// selection still counts as unchanged.
		oldDefaultSensorType = sensorType;
	}
	
	/**
	 * Reports whether any of the four settings differs from its snapshot. The sensor type
	 * comparison is null-aware: null against null is unchanged, and only a SensorType element in
	 * the tree selection counts. Selecting a filter node reads as no type.
	 */
	private boolean hasChanged() {
		boolean result = false;
		
		if (oldShowIdentifyLabelEnabled != showIdentityLabelsButton.getSelection()) {
			result = true;
		}
		if (!oldLabelId.equals(((IDevicesViewColumn)((StructuredSelection)chooseIconCombo.getSelection()).getFirstElement()).getColumnId())) {
			result = true;
		}
		if (oldShowSensorValuesEnabled != showSensorValuesButton.getSelection()) {
			result = true;
		}
		ISelection selection = defaultSensorTypesViewer.getSelection();
		SensorType defaultTypeSelected = null;
		if (selection instanceof StructuredSelection && ((StructuredSelection)selection).getFirstElement() instanceof SensorType) {
			defaultTypeSelected = (SensorType)((StructuredSelection)selection).getFirstElement();
			
		}
		// For example, a baseline of null with a type now selected counts as a change. A baseline
		// type with a filter node now selected also counts, because the selected value becomes
		// null.
		if (oldDefaultSensorType == null ? defaultTypeSelected != null : !oldDefaultSensorType.equals(defaultTypeSelected)) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Sends the label visibility and the chosen column id as one change-label-settings command.
	 * The command only runs when the map view is open, because it goes through that view's command
	 * stack. The baselines are then moved to the applied values.
	 */
	private void applyIdentitySettings() {
		if (hasChanged()) {
			IDevicesViewColumn customIconLabel = (IDevicesViewColumn) ((StructuredSelection)chooseIconCombo.getSelection()).getFirstElement(); 
			Command command = mapService.getCommandFactory().changeLabelSettings(customMap, showIdentityLabelsButton.getSelection(), customIconLabel.getColumnId());
			MapEditorView mapView = (MapEditorView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.obmenix.isxc.maps.ui.mapview"); //$NON-NLS-1$
			if (mapView != null) {
				CommandStack commandStack = (CommandStack) mapView.getAdapter(CommandStack.class);
				commandStack.execute(command);
			}
			
			oldLabelId = ((IDevicesViewColumn)((StructuredSelection)chooseIconCombo.getSelection()).getFirstElement()).getColumnId();
			oldShowIdentifyLabelEnabled = showIdentityLabelsButton.getSelection();
		}
	}
	
	/**
	 * Always builds a change-default-sensor-type command, passing the loaded device list so the
	 * command can apply to those devices. The type is forced to null when values are hidden. Like
	 * the label command, it runs only if the map view is open.
	 */
	private void applyValueSettings() {
		IMapService mapService = (IMapService) PlatformUI.getWorkbench().getService(IMapService.class);
		ICustomMapCommandFactory commandFactory = mapService.getCommandFactory();
		
		ISelection selection = defaultSensorTypesViewer.getSelection();
		SensorType defaultTypeSelected = null;
		if (selection instanceof StructuredSelection && ((StructuredSelection)selection).getFirstElement() instanceof SensorType) {
			defaultTypeSelected = (SensorType)((StructuredSelection)selection).getFirstElement();
		}
		
		if (!showSensorValuesButton.getSelection()) {
			defaultTypeSelected = null;
		}
		
		Command command = commandFactory.changeDefaultSensorType(customMap, showSensorValuesButton.getSelection(), defaultTypeSelected, selectedDeviceList);
		MapEditorView mapView = (MapEditorView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.obmenix.isxc.maps.ui.mapview"); //$NON-NLS-1$
		if (mapView != null) {
			CommandStack commandStack = (CommandStack) mapView.getAdapter(CommandStack.class);
			commandStack.execute(command);
		}
	}
	
	/**
	 * Both apply methods run inside BusyIndicator.showWhile on the UI thread, so a busy cursor
	 * shows while the commands execute. applyIdentitySettings checks hasChanged again before any
	 * baseline moves. As a result, a change in the sensor settings alone also re-sends the label
	 * settings. The page always returns true, so it closes whether or not commands ran.
	 */
	@Override
	public boolean performOk() {
		if (hasChanged()) {
			BusyIndicator.showWhile(Display.getDefault(), new Runnable(){

				@Override
				public void run() {
					applyIdentitySettings();
					applyValueSettings();
				}
			});	
		}
				
		return true;
	}
}
