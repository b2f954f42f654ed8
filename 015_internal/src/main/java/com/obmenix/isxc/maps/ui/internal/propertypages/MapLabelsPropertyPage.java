/*
 * Edits the label settings of the map selected in the map editor view: whether device icons show
 * an identity label, which device-view column supplies that label, and whether icons show the
 * value of one chosen sensor type. createContents takes the map from the map view and builds the
 * identity group. It then loads sensor types and per-device sensors in a progress dialog, builds
 * the sensor tree, and lets initializeControls fill every control from the map and record its
 * starting values. hasChanged compares the controls with those recorded values, and performOk,
 * when the page has no error and something changed, runs two map commands on the map view's
 * command stack.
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
import com.obmenix.isxc.widgetutils.InformationAreaComposite;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class MapLabelsPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {

	/**
	 * The map being edited, read from the map view in createContents; both apply methods send
	 * their commands for this map.
	 */
	private ICustomMapObservable customMap;
	/**
	 * Read-only map stored under the id "defaultSettingsDeviceGroupId"; only setDefaults reads it.
	 */
	private ICustomMapObservable defaultMap;
	private IDeviceViewService deviceViewService;
	/**
	 * Column id to device-view column, filled in createLabelsGroup and used to turn stored label
	 * ids back into combo entries.
	 */
	private Map<String, IDevicesViewColumn> idToDeviceViewColumnMap;
	private IMapService mapService;
	private ISensorHelperService sensorHelperService;
	private IDeviceService deviceService;

	private ComboViewer chooseIconCombo;
	private Button showIdentityLabelsButton;
	/**
	 * Starting identity values, captured in initializeControls and refreshed by
	 * applyIdentitySettings; hasChanged compares against them.
	 */
	private String oldLabelId;
	private boolean oldShowIdentifyLabelEnabled;

	/**
	 * Starting sensor values; these are set only when sensor types were found, otherwise they keep
	 * false and null.
	 */
	private boolean oldShowSensorValuesEnabled;
	private SensorType oldDefaultSensorType;
	private Button showSensorValuesButton;
	private TreeViewer defaultSensorTypesViewer;

	/**
	 * Sensor filter to the sensor types it matches; the content provider receives it at
	 * construction and its keys become the tree input.
	 */
	private Map<SensorTypeFilter.IFilter, Collection<SensorType>> allSensorFiltersAndTypes;
	/**
	 * Sensors of the map's devices, grouped by the device that owns each sensor; filled on the
	 * progress dialog's worker thread.
	 */
	private final Map<Device, Collection<Sensor>> selectedDeviceSensors = new HashMap<Device, Collection<Sensor>>();
	/**
	 * Handed to SensorNameLabelProvider; this class never adds entries itself.
	 */
	private final Map<Device, Sensor> chosenSensors = new HashMap<Device, Sensor>();


	/**
	 * Devices whose ids are children of the edited map; ids with no known device are skipped.
	 */
	private List<Device> selectedDeviceList;

	/**
	 * The stack shows either the "no sensor types" information area or the sensor tree composite.
	 */
	private StackLayout stackLayout;
	private Composite stackComposite;
	private InformationAreaComposite infoAreaComposite;

	/**
	 * Device-view column ids that are never offered as icon labels.
	 */
	public static final Set<String> COLUMN_IGNORE_LIST = Collections
			.unmodifiableSet(new HashSet<String>() {
				{
					add("com.obmenix.isxc.device.ui.devicegroupcolumn");
					add("com.obmenix.isxc.device.ui.applicationversioncolumn");
					add("com.obmenix.isxc.device.ui.maintenancemodecolumn");
					add("com.obmenix.isxc.device.ui.parentdevicecolumn");
					add("com.obmenix.isxc.device.ui.deviceseveritycolumn");
					add("com.obmenix.isxc.device.ui.serialnumbercolumn");

				}
			});

	/**
	 * Order matters: the sensor model must exist before createValueGroup builds the tree's content
	 * provider, and initializeControls needs both groups and the model.
	 */
	@Override
	protected Control createContents(Composite parent) {

		// Set the dialogs context here
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.obmenix.isxc.device.ui.MapLabelsPropertyPageContextId");

		// Get the map currently selected in the map view.
		IViewPart viewPart = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.findView("com.obmenix.isxc.maps.ui.mapview");
		if(viewPart instanceof MapEditorView){
			MapEditorView view = (MapEditorView) viewPart;
			customMap = view.getSelectedMap();
		}

		deviceViewService = (IDeviceViewService) PlatformUI.getWorkbench()
				.getService(IDeviceViewService.class);

		mapService = (IMapService) PlatformUI.getWorkbench().getService(
				IMapService.class);
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(
				IDeviceService.class);

		// The defaults map is fetched here but used only by setDefaults.
		defaultMap = mapService
				.getReadOnlyCustomMap("defaultSettingsDeviceGroupId");

		// Create a composite within which the entire page will be created,
		// this is the fundamental container within the page.
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayout(new GridLayout(1, false));
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createLabelsGroup(contents);

		// The parent's shell owns the progress dialog, so the dialog opens over the property page.
		getDevicesAndSensors(parent);

		createValueGroup(contents);

		// Runs last because it reads from the map and writes into controls built by both group
		// methods.
		initializeControls();

		return contents;
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// The Restore Defaults button exists only after super.createControl has added the page
		// buttons, so it can be hidden only after that call.
		getDefaultsButton().setVisible(false);
	}

	private void createLabelsGroup(Composite contents) {
		// Create the group widget holding the identity label options.
		Group labelsGroup = new Group(contents, SWT.NONE);
		labelsGroup.setText(Messages.iconLabelsLabel);

		// Layout the group within the parent composite
		labelsGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING,
				true, false));

		// The group uses two columns: the checkbox and the label combo.
		labelsGroup.setLayout(new GridLayout(2, false));

		final Label descriptionLabel = new Label(labelsGroup, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.heightHint = 20;
		// Spanning both columns puts the description on its own row above the checkbox and combo.
		gd.horizontalSpan = 2;
		descriptionLabel.setLayoutData(gd);
		descriptionLabel.setText(Messages.identifierLabelDescription);


		// Create the checkbox that enables and disables the identity labels
		// on the map icons.
		showIdentityLabelsButton = new Button(labelsGroup, SWT.CHECK);
		showIdentityLabelsButton.setText(Messages.showLabelsOptionLabel);
		GridData gridData = new GridData();
		showIdentityLabelsButton.setLayoutData(gridData);
		showIdentityLabelsButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The label combo can be used only while identity labels are on;
				// initializeControls and setDefaults apply the same rule at load time.
				chooseIconCombo.getCombo().setEnabled(
						showIdentityLabelsButton.getSelection());
			}
		});

		// Create the combo used to choose which device column is shown as
		// the icon label.
		chooseIconCombo = new ComboViewer(labelsGroup, SWT.READ_ONLY);
		chooseIconCombo.setContentProvider(new ArrayContentProvider());
		chooseIconCombo.getCombo().setLayoutData(new GridData());
		chooseIconCombo.getCombo().setVisibleItemCount(10);
		chooseIconCombo.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof IDevicesViewColumn) {
					IDevicesViewColumn column = (IDevicesViewColumn) element;
					return column.getColumnTitle();
				} else {
					// Anything that is not a column shows as a blank entry.
					return "";
				}
			}

		});

		Collection<IDevicesViewColumn> input = new ArrayList<IDevicesViewColumn>();
		idToDeviceViewColumnMap = deviceViewService
				.getIdToDeviceViewColumnMap();
		if (!idToDeviceViewColumnMap.isEmpty()) {
			// Every known column except those in COLUMN_IGNORE_LIST becomes a combo entry; the
			// map's key order does not matter because the list is sorted next.
			for (String columnId : idToDeviceViewColumnMap.keySet()) {
				if (!COLUMN_IGNORE_LIST.contains(columnId)) {
					input.add(idToDeviceViewColumnMap.get(columnId));
				}
			}
		}

		// The cast holds because input is an ArrayList. The list is ordered by title, ignoring
		// case: "Name", "address", "Model" become address, Model, Name.
		Collections.sort((List<IDevicesViewColumn>) input,
				new Comparator<Object>() {

					@Override
					public int compare(Object object1, Object object2) {
						String label1 = "";
						String label2 = "";
						if (object1 instanceof IDevicesViewColumn) {
							label1 = ((IDevicesViewColumn) object1)
									.getColumnTitle();
						}
						if (object2 instanceof IDevicesViewColumn) {
							label2 = ((IDevicesViewColumn) object2)
									.getColumnTitle();
						}
						return label1.toLowerCase().compareTo(
								label2.toLowerCase());
					}

				});

		chooseIconCombo.setInput(input);

	}

	/**
	 * Resolves the map's children to devices, then fetches sensor types and sensors off the UI
	 * thread while a modal progress dialog is shown.
	 */
	private void getDevicesAndSensors(Composite parent) {


		selectedDeviceList = new ArrayList<Device>();
		Set<String> childIds = customMap.getChildrenIds();
		Device curDevice = null;
		// For example, children {d1, d2, x} where x has no device yield a list of two devices.
		for (String childId : childIds) {
			curDevice = deviceService.getDevice(childId);
			if (curDevice != null) {
				selectedDeviceList.add(curDevice);
			}
		}

			ProgressMonitorDialog dialog = new ProgressMonitorDialog(
					parent.getShell());

			sensorHelperService = (ISensorHelperService) PlatformUI.getWorkbench()
					.getService(ISensorHelperService.class);

			deviceService = (IDeviceService) PlatformUI.getWorkbench()
					.getService(IDeviceService.class);

			final IDeviceSensorService sensorService = (IDeviceSensorService) PlatformUI
					.getWorkbench().getService(IDeviceSensorService.class);

			// The monitor's total of -1 is IProgressMonitor.UNKNOWN, so the dialog shows an
			// indeterminate progress bar.
			IRunnableWithProgress runnable = new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.retrievingSensorSettingsMessage,
							-1);
					Collection<SensorType> sensorTypes = sensorService
							.getSensorTypes(selectedDeviceList);
					// The model is assigned inside the runnable, so it stays null if fetching the
					// types throws.
					allSensorFiltersAndTypes = constructSensorFilterModel(sensorTypes);


					if (selectedDeviceList != null
							&& !selectedDeviceList.isEmpty()) {
						Collection<Sensor> sensors = sensorService
								.getSensors(selectedDeviceList);

						// The owning device is looked up from each sensor's pod id. The first
						// sensor seen for a device creates its set and later ones are added:
						// sensors A and B on pod p1 and C on p2 give {device(p1): {A, B},
						// device(p2): {C}}.
						for (Sensor sensor : sensors) {
							if (selectedDeviceSensors
									.get(deviceService.getDevice(sensor
											.getPodId())) == null) {
								Collection<Sensor> deviceSensors = new HashSet<Sensor>();
								deviceSensors.add(sensor);
								selectedDeviceSensors.put(
										deviceService
												.getDevice(sensor.getPodId()),
												deviceSensors);
							} else {
								selectedDeviceSensors.get(
										deviceService
										.getDevice(sensor.getPodId()))
										.add(sensor);
							}
						}
					}
					monitor.done();
				}
			};

			try {
				// fork is true, so the runnable runs on a worker thread; cancelable is false, so
				// the user cannot stop it. The call returns only after the runnable ends.
				dialog.run(true, false, runnable);
			} catch (InvocationTargetException exception) {
			} catch (InterruptedException exception) {
			}
			// constructSensorFilterModel(null) returns an empty map, and initializeControls treats
			// an empty map as the signal to show the information area.
			if (allSensorFiltersAndTypes == null) {
				// Loading failed, so an empty model is used and the page shows that no sensor
				// types were found.
				allSensorFiltersAndTypes = constructSensorFilterModel(null);
			}

	}

	private void createValueGroup(Composite parent) {


		// The value group takes all remaining vertical space, unlike the identity group, which
		// keeps its natural height.
		Group valueGroup = new Group(parent, SWT.NONE);
		valueGroup.setText(Messages.iconValueLabel);

		valueGroup.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
		valueGroup.setLayout(new GridLayout(1, false));


		createDefaultSensorTab(valueGroup);

	}

	/**
	 * Builds both stack children and shows the tree composite first; initializeControls may switch
	 * the stack to the information area.
	 */
	private void createDefaultSensorTab(Composite parent) {


		stackLayout = new StackLayout();
		stackComposite = new Composite(parent, SWT.NONE);
		stackComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		stackComposite.setLayout(stackLayout);


		//create the information area that informs the user
		//that there are no sensor types found
		infoAreaComposite = new InformationAreaComposite(stackComposite, SWT.NONE);
		infoAreaComposite.setMessage(Messages.noSensorTypesFound);



		//create the information that normally will be displayed, the sensor type treeviewer
		Composite sensorViewerComp = new Composite(stackComposite, SWT.NONE);
		sensorViewerComp.setLayout(new GridLayout(1, true));
		sensorViewerComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Label descriptionLabel = new Label(sensorViewerComp, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.heightHint = 20;
		descriptionLabel.setLayoutData(gd);
		descriptionLabel.setText(Messages.valueLabelDescription);

		showSensorValuesButton = new Button(sensorViewerComp, SWT.CHECK);
		showSensorValuesButton.setText(Messages.showSensorLabelsOptionLabel);

		showSensorValuesButton.setLayoutData(new GridData());

		showSensorValuesButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With the checkbox ticked, the page is invalid unless the first selected tree
				// element is a SensorType; a selected filter node or an empty selection gives the
				// error.
				if ((showSensorValuesButton.getSelection())
						&& (!(defaultSensorTypesViewer.getSelection() instanceof TreeSelection) || !(((TreeSelection) defaultSensorTypesViewer
								.getSelection()).getFirstElement() instanceof SensorType))) {
					setErrorMessage(Messages.sensorTypeMustBeSelected);
					setValid(false);
				} else {
					setErrorMessage(null);
					setValid(true);
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

		// The height hint of 400 asks for a tall tree; the grid data also lets it grow into any
		// extra space.
		defaultSensorTypesViewer = new TreeViewer(sensorViewerComp, SWT.BORDER
				| SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 400;
		defaultSensorTypesViewer.getTree().setLayoutData(gridData);
		// The model is passed here when the provider is built, so getDevicesAndSensors must
		// already have run.
		defaultSensorTypesViewer
				.setContentProvider(new SensorTypesContentProvider(allSensorFiltersAndTypes));

		defaultSensorTypesViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						TreeSelection selection = (TreeSelection) event
								.getSelection();
						// Uses the same rule as the checkbox listener, so the page's validity
						// follows whichever of the two controls changed last.
						if ((showSensorValuesButton.getSelection())
								&& (!(selection.getFirstElement() instanceof SensorType))) {
							setErrorMessage(Messages.sensorTypeMustBeSelected);
							setValid(false);
						} else {
							setErrorMessage(null);
							setValid(true);
						}
					}

				});

		// One column 500 pixels wide shows the sensor names.
		setupSensorTypesColumns(defaultSensorTypesViewer, 500);

		//make this the visible default
		stackLayout.topControl = sensorViewerComp;
	}

	/**
	 *
	 * @param sensorTypes
	 * @return a map from sensor filter to the sensor types it matches;
	 *         external types are skipped and types with the same label and
	 *         class path are included only once
	 */
	private Map<SensorTypeFilter.IFilter, Collection<SensorType>> constructSensorFilterModel(
			Collection<SensorType> sensorTypes) {
		Map<SensorTypeFilter.IFilter, Collection<SensorType>> result = new HashMap<SensorTypeFilter.IFilter, Collection<SensorType>>();
		// A null collection gives an empty map.
		if (sensorTypes != null) {
			Map<String, SensorType> allTypes = new HashMap<String, SensorType>();
			for (SensorType sensorType : sensorTypes) {
				// External types are left out. The key joins label and class path, and the first
				// type seen keeps the slot: two types labelled "Temp" with the same class path
				// count once.
				if (!sensorType.isExternal()) {
					String id = sensorType.getLabel() + sensorType.getClassPath();
					if (allTypes.get(id) == null) {
						allTypes.put(id, sensorType);
					}
				}
			}
			Collection<SensorType> values = allTypes.values();
			for (SensorType type : values) {
				// Types that SensorTypeFilter has no filter for are dropped, so they never appear
				// in the tree.
				SensorTypeFilter.IFilter filter = SensorTypeFilter.getFilter(type);
				if (filter != null) {
					// Each filter gets its own list of types. Their order follows the HashMap's
					// values, so the model does not fix it; the viewer sorts for display.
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
	 * Builds the single name column. Its label provider receives the helper service, chosenSensors
	 * and the edited map, and a sort listener using SensorNameSorter is attached to the column.
	 */
	private void setupSensorTypesColumns(TreeViewer viewer, int width) {
		TreeViewerColumn tvc = new TreeViewerColumn(viewer, SWT.LEFT);
		tvc.setLabelProvider(new SensorNameLabelProvider(sensorHelperService,
				chosenSensors, customMap));
		tvc.getColumn().setText(Messages.sensorNameColumnLabel);
		tvc.getColumn().setWidth(width);
		// SELECTION LISTENER.
		TreeSortSelectionListener tssl = new TreeSortSelectionListener(viewer,
				tvc.getColumn(), new SensorNameSorter(), SWT.DOWN, false);
		tssl.chooseColumnForSorting();
	}

	/**
	 * Fills only the identity controls, from the read-only defaults map; the sensor controls and
	 * the recorded starting values are left alone.
	 */
	protected void setDefaults() {

		showIdentityLabelsButton.setSelection(defaultMap.getMap()
				.getShowLabels());
		IDevicesViewColumn defaultColumn = idToDeviceViewColumnMap
				.get("com.obmenix.isxc.device.ui.devicelabelcolumn");
		// The device label column is selected first as a fallback, then replaced if the stored
		// label id resolves to a known column.
		chooseIconCombo.setSelection(new StructuredSelection(defaultColumn));
		String labelId = defaultMap.getMap().getIconLabelId();
		if (labelId != null) {
			IDevicesViewColumn labelColumn = idToDeviceViewColumnMap
					.get(labelId);
			if (labelColumn != null) {
				chooseIconCombo.setSelection(new StructuredSelection(
						labelColumn));
			}
		}
		chooseIconCombo.getCombo().setEnabled(
				showIdentityLabelsButton.getSelection());

	}

	private void initializeControls() {

		// Same steps as setDefaults, but reading from the edited map. A stored id "foo" with no
		// matching column leaves the device label column selected.
		showIdentityLabelsButton.setSelection(customMap.getMap()
				.getShowLabels());
		IDevicesViewColumn defaultColumn = idToDeviceViewColumnMap
				.get("com.obmenix.isxc.device.ui.devicelabelcolumn");
		chooseIconCombo.setSelection(new StructuredSelection(defaultColumn));
		String labelId = customMap.getMap().getIconLabelId();
		if (labelId != null) {
			IDevicesViewColumn labelColumn = idToDeviceViewColumnMap
					.get(labelId);
			if (labelColumn != null) {
				chooseIconCombo.setSelection(new StructuredSelection(
						labelColumn));
			}
		}
		chooseIconCombo.getCombo().setEnabled(
				showIdentityLabelsButton.getSelection());



		oldShowIdentifyLabelEnabled = showIdentityLabelsButton.getSelection();
		// The starting label id is read back from the combo, so it is the resolved column's id,
		// not the raw stored value.
		oldLabelId = ((IDevicesViewColumn) ((StructuredSelection) chooseIconCombo
				.getSelection()).getFirstElement()).getColumnId();

		//input the allSensorFiltersAndTypes so it can elect to display the no sensor types found
		//if needed

		if (allSensorFiltersAndTypes.keySet().isEmpty()){
			// No sensor types: the information area replaces the tree, and the sensor checkbox and
			// sensor starting values are never set.
			stackLayout.topControl = infoAreaComposite;
			infoAreaComposite.pack();
		}
		else{

			// The tree's roots are the filters; the content provider supplies each filter's types
			// as children.
			defaultSensorTypesViewer.setInput(allSensorFiltersAndTypes.keySet());


			defaultSensorTypesViewer.getSorter().sort(defaultSensorTypesViewer,
					defaultSensorTypesViewer.getExpandedElements());
			// Selecting a sensor type while values are off ticks the checkbox. setSelection sends
			// no SWT selection event, so the checkbox's validation listener does not run; the
			// tree's own validation listener was added earlier and has already run.
			defaultSensorTypesViewer
					.addSelectionChangedListener(new ISelectionChangedListener() {

						@Override
						public void selectionChanged(SelectionChangedEvent event) {
							if ((!showSensorValuesButton.getSelection())
									&& (((StructuredSelection) event.getSelection()).getFirstElement() instanceof SensorType)) {
								showSensorValuesButton.setSelection(true);
							}
						}

					});
			showSensorValuesButton.setSelection(customMap.getMap()
					.getShowSensorLabels(false));
			oldShowSensorValuesEnabled = showSensorValuesButton.getSelection();
			SensorType sensorType = customMap.getMap().getSensorType();
			// A stored type is selected only when sensor labels are on. The tree is expanded fully
			// so the type's item exists and can be selected, then it is narrowed to show only the
			// parent filter and the type.
			if ((customMap.getMap().getShowSensorLabels())
					&& (sensorType != null)) {
				defaultSensorTypesViewer.expandAll();

				defaultSensorTypesViewer.setSelection(
						new StructuredSelection(sensorType), true);
				TreeItem[] selection = defaultSensorTypesViewer.getTree()
						.getSelection();
				if ((selection != null) && (selection.length > 0)) {
					TreeItem selectedElement = selection[0];
					TreeItem parentItem = selectedElement.getParentItem();
					defaultSensorTypesViewer.setExpandedElements(new Object[] {
							parentItem.getData(), selectedElement.getData() });

				}
			}
			// Recorded even when sensor labels are off, so hasChanged compares the tree selection
			// with the map's stored type.
			oldDefaultSensorType = sensorType;
		}

		// A StackLayout shows a new topControl only after its composite is laid out again.
		stackComposite.layout();


	}

	/**
	 * Reports a change if the selected sensor type, either identity value or the sensor checkbox
	 * differs from the recorded value. For the type: both null means no change, exactly one null
	 * means a change, otherwise equals decides. Recorded null with Temperature now selected gives
	 * true.
	 */
	private boolean hasChanged() {
		boolean result = false;
		ISelection selection = defaultSensorTypesViewer.getSelection();
		SensorType defaultTypeSelected = null;
		if ((selection instanceof StructuredSelection)
				&& (((StructuredSelection) selection).getFirstElement() instanceof SensorType)) {
			defaultTypeSelected = (SensorType) ((StructuredSelection) selection)
					.getFirstElement();
		}
		if (((oldDefaultSensorType == null) && (defaultTypeSelected == null))) {
			result = false;
		} else if (((oldDefaultSensorType == null) && (defaultTypeSelected != null))
				|| ((oldDefaultSensorType != null) && (defaultTypeSelected == null))) {
			result = true;
		} else {
			if (!oldDefaultSensorType.equals(defaultTypeSelected)) {
				result = true;
			}
		}

		if (oldShowIdentifyLabelEnabled != showIdentityLabelsButton
				.getSelection()) {
			result = true;
		}
		if (!oldLabelId.equals(((IDevicesViewColumn) ((StructuredSelection) chooseIconCombo
				.getSelection()).getFirstElement()).getColumnId())) {
			result = true;
		}
		if (oldShowSensorValuesEnabled != showSensorValuesButton.getSelection()) {
			result = true;
		}
		return result;
	}

	private void applyIdentitySettings() {

		// Checks hasChanged again, so a change in the sensor settings alone also re-sends the
		// identity settings.
		if (hasChanged()) {
			//update the map for the identity settings only
			IDevicesViewColumn customIconLabel = (IDevicesViewColumn) ((StructuredSelection) chooseIconCombo
					.getSelection()).getFirstElement();
			Command cmd = mapService.getCommandFactory().changeLabelSettings(
					customMap, showIdentityLabelsButton.getSelection(),
					customIconLabel.getColumnId());
			// The command is run through the map view's CommandStack, which records it for undo in
			// that view. If the view is not open, nothing runs, but the starting values are still
			// updated.
			MapEditorView view = (MapEditorView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView("com.obmenix.isxc.maps.ui.mapview");
			if (view != null) {
				CommandStack commandStack = (CommandStack) view.getAdapter(CommandStack.class);
				commandStack.execute(cmd);
			}
			oldLabelId = ((IDevicesViewColumn) ((StructuredSelection) chooseIconCombo
					.getSelection()).getFirstElement()).getColumnId();
			oldShowIdentifyLabelEnabled = showIdentityLabelsButton.getSelection();
		}


	}

	/**
	 * Always builds and runs the sensor command, passing the map's device list. The chosen type is
	 * dropped to null when sensor values are off.
	 */
	private void applyValueSettings() {
		IMapService mapService = (IMapService) PlatformUI.getWorkbench()
				.getService(IMapService.class);
		ICustomMapCommandFactory commandFactory = mapService.getCommandFactory();

		ISelection selection = defaultSensorTypesViewer.getSelection();
		SensorType defaultTypeSelected = null;
		if ((selection instanceof StructuredSelection)
				&& (((StructuredSelection) selection).getFirstElement() instanceof SensorType)) {
			defaultTypeSelected = (SensorType) ((StructuredSelection) selection)
					.getFirstElement();
		}

		if (!showSensorValuesButton.getSelection()) {
			defaultTypeSelected = null;
		}

		Command cmd = commandFactory.changeDefaultSensorType(customMap,
				showSensorValuesButton.getSelection(), defaultTypeSelected,
				selectedDeviceList);
		MapEditorView view = (MapEditorView) PlatformUI
				.getWorkbench()
				.getActiveWorkbenchWindow()
				.getActivePage()
				.findView(
						"com.obmenix.isxc.maps.ui.mapview");
		if (view != null) {
			CommandStack commandStack = (CommandStack) view
					.getAdapter(CommandStack.class);
			commandStack.execute(cmd);
		}
	}

	@Override
	public boolean performOk() {
		// An error message means the page is invalid; the error is shown again and returning false
		// keeps the dialog open.
		if (getErrorMessage() != null){
			MessageDialog.openError(getShell(), Messages.errorTitle, getErrorMessage());
			return false;
		}
		if (this.hasChanged()) {
			// Identity settings are applied before value settings. Both run on the UI thread with
			// a busy cursor shown.
			BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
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
