/*
 * Shows a modal dialog for creating a composite sensor from a set of member sensors, or for
 * editing an existing one. The constructors call init to fetch workbench services and images, then
 * set the sensor type filter, the composite type and the units; the editing constructor also loads
 * the member sensors by id inside a cancellable progress dialog. createDialogArea builds the name
 * field, a filterable sensor tree with configurable columns, and add/remove buttons whose
 * listeners change the shared sensor set and the error list. isOK allows confirmation only when
 * that error list is empty and the set is not. okPressed then creates a composite sensor under the
 * sensors' common device group, or updates the edited configuration.
 */
package com.obmenix.isxc.compositesensors.ui;

import com.obmenix.isxc.compositesensors.ui.labelproviders.CustomPropertyLabelProvider;
import com.obmenix.isxc.compositesensors.ui.wizards.AddSensorWizard;
import com.obmenix.isxc.compositesensors.ui.wizards.AddSensorWizardDialog;
import com.obmenix.isxc.compositesensors.ui.wizards.ChooseDeviceGroupsPage;
import com.obmenix.isxc.compositesensors.ui.wizards.ChooseDevicesPage;
import com.obmenix.isxc.compositesensors.ui.wizards.ChooseSensorsPage;
import com.obmenix.isxc.customproperties.model.services.ICustomPropertyService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.device.ui.views.labelproviders.HostnameLabelProvider;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.dialogs.TreeColumnChooserDialog;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericSensorValueSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.views.BaseCountableTreeContentProvider;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.ICountableContentProvider;
import com.obmenix.isxc.widgetutils.views.TreeViewFilter;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.ColumnsInfo;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorCalculationContext;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;
import com.netbotz.model.customsensor.CompositeSensorType;
import com.netbotz.model.report.ICustomPropertyColumn;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

@SuppressWarnings("restriction")
public class CompositeSensorDialog extends TitleAreaDialog {

	/**
	 * Holds the active validation errors keyed by id; isOK requires it to be empty, and its
	 * combined message is what the title area shows.
	 */
	private ObservableErrorList errorList = new ObservableErrorList();

	/** The error message key for a blank name. */
	private static final String BLANK_NAME_ERROR = "blankName";

	/**
	 * Key for the error raised when the add or remove buttons leave the sensor set empty; it is
	 * never recorded at startup, because isOK already rejects an empty set.
	 */
	private static final String EMPTY_SENSORS = "emptySensors";
	
	/** The error message key for the name not being unique. */
	private static final String NAME_NOT_UNIQUE = "notUnique";

	/**
	 * Built in createDialogArea; the add/remove listeners, the column chooser and setupColumns all
	 * depend on it existing first.
	 */
	private TreeViewer sensorViewer;
	private ColumnsInfo columnsInfo;

	/**
	 * One live set serves as the tree's input, as the wizard's already-selected sensors and as the
	 * source of ids in okPressed; it is changed in place and then set as input again to refresh
	 * the tree.
	 */
	private Set<Sensor> sensors;
	private ISensorService sensorService;
	private IUnitsService unitsService;
	private IDeviceService deviceService;
	private ICompositeSensorService compositeSensorService;
	private IDeviceGroupService deviceGroupService;
	/**
	 * Sensor helper service, used for the title image and for the sensor-name column's icons.
	 */
	private ISensorHelperService shs;
	/**
	 * Resolved from a classpath string; its label fills the title and message, and it is passed to
	 * the wizard and to createCompositeSensor.
	 */
	private SensorTypeFilter.IFilter filter;
	private CompositeSensorType compositeType;
	/**
	 * Units id of the member sensors, or an empty string while no sensor is known; passed to the
	 * wizard and stored with a new composite sensor.
	 */
	private String unitsId;

	/**
	 * True only when built from an existing configuration; it selects the title texts, the initial
	 * name and the update branch in okPressed.
	 */
	private boolean edit;
	/**
	 * Stays null when a new composite sensor is being created.
	 */
	private CompositeSensorConfiguration compositeSensor;
	private Text nameText;

	private Image addImage;
	private Image removeImage;
	private Image titleImage;

	/**
	 * Set only by the editing constructor, so it is null in create mode; true means loading the
	 * sensors was cancelled or failed.
	 */
	private AtomicBoolean canceled;
	
	/**
	 * Delegates with a new empty set, so unitsId starts empty and OK stays disabled until sensors
	 * are added.
	 */
	public CompositeSensorDialog(Shell parentShell, String classpath, CompositeSensorType compositeType) {
		this(parentShell, new HashSet<Sensor>(), classpath, compositeType);
	}
	
	/**
	 * The caller's set is kept as given, not copied, so later adds and removes change it.
	 */
	public CompositeSensorDialog(Shell parentShell, Set<Sensor> sensors, String classpath, CompositeSensorType compositeType) {
		super(parentShell);
		// Modal, resizable and maximizable; the same style is used by the editing constructor.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.MAX | SWT.RESIZE);
		// Must run before the filter lookup below, because it assigns sensorService.
		init();

		this.sensors = sensors;
		filter = sensorService.getSensorTypeFilterFromClasspath(classpath);
		// Take the units from the first sensor, preferring its display units
		if (sensors.isEmpty()) {
			unitsId = "";
		} else {
			// Units come from whichever element the set's iterator returns first; if that sensor
			// has no display units id, its plain units id is used.
			Sensor s = sensors.iterator().next();
			unitsId = s.getString("nbDisplayUnitsID");
			if (unitsId == null) {
				unitsId = s.getString("nbUnitsID");
			}
		}
		
		this.compositeType = compositeType;
	}
	
	/**
	 * Opens the dialog on an existing configuration; the member sensors are loaded before the
	 * dialog is shown.
	 */
	public CompositeSensorDialog(Shell parentShell, CompositeSensorConfiguration cs) {
		super(parentShell);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.MAX | SWT.RESIZE);
		init();

		edit = true;
		compositeSensor = cs;
		filter = sensorService.getSensorTypeFilterFromClasspath(cs.getSensorType());

		Set<String> classpaths = new HashSet<String>();
		classpaths.add(filter.getClassPath());
		
		final Collection<String> sensorIds = cs.getSensorIds();
		sensors = new HashSet<Sensor>();
		canceled = new AtomicBoolean(false);
		// run(true, true, ...) runs the loader in a forked thread with a Cancel button and blocks
		// until it ends, so the sensor set is complete or abandoned before the constructor
		// returns.
		ProgressMonitorDialog spd = new ProgressMonitorDialog(getShell());
		try {
			spd.run(true, true, new IRunnableWithProgress() {
			
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
																InterruptedException {
			
					// Work is counted per sensor id; for example, three ids give three steps of
					// one unit each.
					monitor.beginTask(Messages.retrievingSensors, sensorIds.size());
					// Each id is looked up on its own, so progress advances per sensor and a
					// cancel is noticed between lookups.
					for (String sensorId : sensorIds) {
						if (monitor.isCanceled()) {
							// Marks the load as abandoned so open returns CANCEL instead of
							// showing a partial list.
							canceled.set(true);
							break;
						}
						Collection<String> sensorIdAsList = new ArrayList<String>(1);
						sensorIdAsList.add(sensorId);
						sensors.addAll(sensorService.getSensorsFromIds(sensorIdAsList));
						monitor.worked(1);
					}
					monitor.done();
				}
			});
			
		} catch (Exception e) {
			// A failed load is logged and treated like a cancel, so the dialog is not shown with
			// a partial set.
			Logger.getInstance().logError("", e);
			canceled.set(true);
		}
		// Type and units are taken from the stored configuration, not from the loaded sensors.
		compositeType = cs.getCompositeSensorType();
		unitsId = cs.getSensorUnits();
	}

	@Override
	public int open() {
		// The null check covers create mode, where no flag is ever created.
		if (canceled != null && canceled.get()) {
			return Window.CANCEL;
		} else {
			// The dialog is shown only when the edit-mode load finished normally, or in create
			// mode.
			return super.open();
		}
	}

	/**
	 * Looks up every service the dialog uses from the workbench and creates the add and remove
	 * button images, which close disposes.
	 */
	private void init() {
		unitsService = (IUnitsService) PlatformUI.getWorkbench().getService(IUnitsService.class);
		sensorService = (ISensorService) PlatformUI.getWorkbench().getService(ISensorService.class);
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		deviceGroupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		compositeSensorService = (ICompositeSensorService) PlatformUI.getWorkbench().getService(ICompositeSensorService.class);
		shs = (ISensorHelperService) PlatformUI.getWorkbench().getService(ISensorHelperService.class);

		addImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.compositesensors.ui", "resources/images/add.png")
		.createImage();
		removeImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.compositesensors.ui", "resources/images/delete.png")
		.createImage();
	}

	@Override
	public boolean close() {
		// Disposes the images created in init and create; each is checked for null because it may
		// not have been created.
		if (addImage != null) {
			addImage.dispose();
		}
		if (removeImage != null) {
			removeImage.dispose();
		}
		if (titleImage != null) {
			titleImage.dispose();
		}
		return super.close();
	}
	
	@Override
	public void create() {
		super.create();
		
		// Both modes bind the composite type's display name and the filter label into their title
		// text, and do the same for the message below.
		setTitle(edit ? NLS.bind(Messages.editCompositeSensorTitle, new String[] { compositeSensorService.getCompositeTypeName(compositeType), filter.getLabel() })
		: NLS.bind(Messages.createVirtualSensorTitle, compositeSensorService.getCompositeTypeName(compositeType), filter.getLabel()));
		setMessage(edit ? NLS.bind(Messages.editCompositeSensorMessage, new String[] { compositeSensorService.getCompositeTypeName(compositeType), filter.getLabel() })
		: NLS.bind(Messages.createCompositeSensorMessage, compositeSensorService.getCompositeTypeName(compositeType), filter.getLabel()));
		// In create mode the blank-name error is already recorded, so OK starts disabled; in edit
		// mode it is enabled when the loaded set is not empty.
		getButton(Window.OK).setEnabled(isOK());
		
		// Kept in a field so close can dispose it.
		titleImage = WidgetUtils.overlayOnTitleAreaImage(shs.getImage(filter, true));
		this.setTitleImage(titleImage);
		// A fixed size replaces the size computed from the contents.
		getShell().setSize(800, 600);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell
	 * )
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// Runs during create, before the dialog area exists, and uses the fields set by the
		// constructors for the window title.
		super.configureShell(newShell);
		newShell.setText(edit ? NLS.bind(Messages.editCompositeSensorTitle, new String[] { compositeSensorService.getCompositeTypeName(compositeType), filter.getLabel() })
				: NLS.bind(Messages.createVirtualSensorTitle, compositeSensorService.getCompositeTypeName(compositeType), filter.getLabel()));
		
		// Attaches this dialog's context help id to the shell.
		PlatformUI.getWorkbench()
				.getHelpSystem()
				.setHelp(newShell, "com.obmenix.isxc.compositesensors.ui.CompositeSensorDialogContextId");
	}

	/**
	 * Adds an error to the list and shows the current error message.
	 *
	 * @param id
	 *            the id of the error condition
	 * @param error
	 *            The {@link String} representing the readable
	 *            error message to be added to the dialogue as a String
	 */
	public void setError(String id, String error) {
		// The shown message is the error list's combined message, not just this error, and the OK
		// button is re-evaluated after every change.
		errorList.addError(id, error);
		setErrorMessage(errorList.getErrorMessage());
		enableOkButton();
	}

	/**
	 * Removes the error message if the error was resolved
	 *
	 * @param id
	 *            - The {@link String} id of the error message being validated
	 */
	public void removeError(String id) {
		errorList.remove(id);
		setErrorMessage(errorList.getErrorMessage());
		enableOkButton();
	}

	/**
	 * Toggles the error if it appears or clears it
	 *
	 * @param key
	 *            The id of the error
	 * @param error
	 *            The actual error message
	 * @param toggle
	 *            <code>true</code> toggles the error into existence
	 */
	private void toggleError(String key, String error, boolean toggle) {
		// A true toggle adds or replaces the error under key, a false one removes it, and both
		// paths refresh the message and OK state.
		if (toggle) {
			setError(key, error);
		} else {
			removeError(key);
		}
	}

	
	/**
	 * Only valid after the button bar exists, because getButton returns the created OK button.
	 */
	private void enableOkButton() {
		getButton(Window.OK).setEnabled(isOK());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Collects the ids of the current member sensors; the name is trimmed before it is stored.
		Set<String> ids = new HashSet<String>();
		for (Sensor sensor : sensors) {
			ids.add(sensor.getId());
		}
		
		String sensorName = nameText.getText().trim();
		
		if (!edit) {
			// Create mode first brings the composite sensors view forward; if the view cannot
			// open, the exception is dropped and creation continues.
			try {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.obmenix.isxc.compositesensorsview");
			} catch (PartInitException e) {
			}
			
			// The new sensor is placed under the group that getParentDeviceGroup computes from the
			// member sensors' devices.
			String deviceGroupId = getParentDeviceGroup().getId();
			
			compositeSensorService.createCompositeSensor(ids, sensorName, compositeType, filter, unitsId, deviceGroupId);	
		} else {
			// Edit mode changes the existing configuration in place and hands it to the service
			// for updating.
			compositeSensor.setSensorIds(ids);
			compositeSensor.setLabel(sensorName);
			compositeSensorService.updateCompositeSensor(compositeSensor);
		}
		// Closes the dialog with the OK return code after the create or update call.
		super.okPressed();
	}

	/**
	 * Gets the device group that is the parent of all the sensors in question
	 * @return The {@link DeviceGroup}
	 */
	private DeviceGroup getParentDeviceGroup() {
		// Sensors on the same device give one device id, because the ids are collected in a set.
		Collection<String> deviceIds = new HashSet<String>();
		for (Sensor sensor : sensors) {
			String deviceId = sensorService.getDeviceId(sensor.getId());
			deviceIds.add(deviceId);
		}

		Collection<DeviceGroup> uniqueGroups = new HashSet<DeviceGroup>();
		for (String deviceId : deviceIds) {
			Device d = deviceService.getDevice(deviceId);
			// Gathers every group holding each device, given its parent bot, into one set.
			uniqueGroups.addAll(deviceGroupService.getAllUniqueGroupsContainingDevice(d, deviceService.getParentBot(d)));
		}
		
		DeviceGroup commonParent = deviceGroupService.getLowestCommonParent(uniqueGroups);
		
		// A root result is replaced by one of the gathered groups. For example, sensors on devices
		// in groups A and B under the root yield the root, so whichever of A or B the set returns
		// first is used.
		if (commonParent.isRoot()) {
			commonParent = uniqueGroups.iterator().next();
		}
		return commonParent;
	}
	
	/**
	 * Create contents of the dialog.
	 * @param parent
	 * @return Control
	 */
	@SuppressWarnings("unused")
	@Override
	protected Control createDialogArea(Composite parent) {
		// Lays out the name row, a separator, the filter bar and toolbar above the sensor tree,
		// and the add/remove button row.
		final Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayout(new GridLayout(1, false));
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite topComp = new Composite(contents, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 5;
		gl.marginWidth = 0;
		topComp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		topComp.setLayoutData(gd);
		
		Label nameLabel = new Label(topComp, SWT.READ_ONLY);
		nameLabel.setText(Messages.compositeSensorNameLabel + ':');
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		nameText = new Text(topComp, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		// The edit-mode name is set before the modify listener is attached, so the initial text
		// raises no errors.
		nameText.setText(edit ? compositeSensor.getLabel() : "");
		if (!edit) {
			// A new dialog starts with a blank name, so that error is recorded without being shown.
			errorList.addError(BLANK_NAME_ERROR, Messages.compositeSensorBlankNameError);
		}
		// Every keystroke re-checks both the blank and the uniqueness errors; the uniqueness check
		// gets the edited configuration, which is null when creating, together with the untrimmed
		// text.
		nameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				toggleError(BLANK_NAME_ERROR, Messages.compositeSensorBlankNameError,
						nameText.getText().trim().isEmpty());
			
				toggleError(NAME_NOT_UNIQUE, Messages.compositeSensorNotUniqueError,
						!compositeSensorService.isNameUnique(compositeSensor, nameText.getText()));
				enableOkButton();
			}
			
		});

		Label line = new Label(contents, SWT.SEPARATOR | SWT.HORIZONTAL);
		line.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		Composite treeContents = new Composite(contents, SWT.NONE);
		gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		treeContents.setLayout(gl);
		gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		treeContents.setLayoutData(gd);

		CustomViewerFilterBar filterBar = new CustomViewerFilterBar(treeContents, SWT.NONE);
		filterBar.setLayoutData(new GridData(GridData.FILL, -1, true, false));
		filterBar.setLabelFormat(Messages.sensorsFilterFormat);
		
		// The toolbar holds one item that opens the column chooser.
		ToolBar toolbar = new ToolBar(treeContents, SWT.FLAT);
		toolbar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		toolbar.setLayout(new GridLayout());
		
		ToolItem configureColumnsItem = new ToolItem(toolbar, SWT.PUSH);
		configureColumnsItem.setToolTipText(WidgetUtils.getColumnChooserItemText());
		configureColumnsItem.setImage(WidgetUtils.getColumnChooserImageDescriptor()
				.createImage());
		
		configureColumnsItem.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chooser receives every defined column, including the custom property columns
				// that start disabled.
				TreeColumnChooserDialog ccd = new TreeColumnChooserDialog(
						getShell(), sensorViewer,
						columnsInfo.getColumns(), columnsInfo.getColumns().size());
				ccd.open();
			}
		});
		
		// Multi-selection lets one click of Remove drop several sensors.
		sensorViewer = new TreeViewer(treeContents, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.VIRTUAL);
		sensorViewer.getControl()
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sensorViewer.setContentProvider(new SensorsContentProvider());
		sensorViewer.getTree().setHeaderVisible(true);
		
		// Columns are created after the content provider is set and before the input is assigned.
		setupColumns();
		
		GridData sensorData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		sensorData.widthHint = 200;
		sensorData.heightHint = 150;
		sensorViewer.getTree().setLayoutData(sensorData);
		
		// The filter bar takes the tree's content provider, so the provider must support counting;
		// the filter starts with empty text.
		filterBar.setContentProvider((ICountableContentProvider) sensorViewer.getContentProvider());
		filterBar.setFilter(new TreeViewFilter("", null, sensorViewer));
		filterBar.setViewer(sensorViewer);

		// The tree shows the live set, so each later change needs a new setInput call to refresh
		// it.
		sensorViewer.setInput(sensors);

		Composite buttonComp = new Composite(contents, SWT.NONE);
		buttonComp.setLayout(new GridLayout(2, false));
		buttonComp.setLayoutData(new GridData(SWT.END, SWT.FILL, true, false));
	
		Button addSensorsButton = new Button(buttonComp, SWT.PUSH);
		addSensorsButton.setText(Messages.addSensorsButton);
		addSensorsButton.setImage(addImage);
		addSensorsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Builds the add-sensor wizard with the current filter, units and composite type,
				// so new sensors can be checked against them.
				AddSensorWizard asw = new AddSensorWizard(filter, unitsId, compositeType);
				AddSensorWizardDialog dialog = new AddSensorWizardDialog(getShell(), asw);
				// The dialog is created before its pages are fetched by id, so the pages and their
				// headers can be set up before it opens.
				dialog.create();
				ChooseDeviceGroupsPage cdgp = (ChooseDeviceGroupsPage) asw.getPage("choosedevicegroupspage");
				ChooseDevicesPage cdp = (ChooseDevicesPage) asw.getPage("choosedevicepages");
				ChooseSensorsPage csp = (ChooseSensorsPage) asw.getPage("choosesensorspage");
				// Lets the sensors page know what is already in the set.
				csp.setAlreadySelectedSensors(sensors);
				
				cdgp.createHeader();
				cdp.createHeader();
				// Only an existing composite sensor has a parent id
				if (compositeSensor != null) {
					cdp.setVirtualDeviceId(compositeSensor.getCustomSensorParentId());
				}
				csp.createHeader();
				
				// All three pages listen for page changes.
				dialog.addPageChangingListener(cdgp);
				dialog.addPageChangingListener(cdp);
				dialog.addPageChangingListener(csp);

				int ok = dialog.open();
				if (ok == Window.OK) {
					// Added sensors are merged into the set, so a sensor already present is not
					// listed twice.
					sensors.addAll(asw.getSensors());
					sensorViewer.setInput(sensors);
					// Units are recomputed from whichever element the iterator returns first,
					// preferring display units as in the constructor.
					Sensor s = sensors.iterator().next();
					unitsId = s.getString("nbDisplayUnitsID");
					if (unitsId == null) {
						unitsId = s.getString("nbUnitsID");
					}
						
					// Clears or raises the empty-set error for the new set size.
					toggleError(EMPTY_SENSORS, Messages.compositeSensorEmptyError, 
										sensors.isEmpty());
					enableOkButton();
				}
			}

		});

		final Button removeSensorsButton = new Button(buttonComp, SWT.PUSH);
		removeSensorsButton.setText(Messages.removeSensorsButton);
		removeSensorsButton.setImage(removeImage);
		removeSensorsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				@SuppressWarnings("unchecked")
				List<Object> list = ((StructuredSelection) sensorViewer.getSelection()).toList();
				Collection<Sensor> toRemove = new ArrayList<Sensor>();
				for (Object o : list) {
					if (o instanceof Sensor) {
						toRemove.add((Sensor) o);
					}
				}
				sensors.removeAll(toRemove);
				sensorViewer.setInput(sensors);
			
				getButton(Window.OK).setEnabled(isOK());
				
				toggleError(EMPTY_SENSORS, Messages.compositeSensorEmptyError, 
						sensors.isEmpty());
				
				// Create mode clears the units once the set is empty, so the next added sensors
				// set them again; edit mode keeps the configuration's units.
				if (sensors.isEmpty() && !edit) {
					unitsId = "";
				}
			}
			
		});
		
		// Remove is enabled only while something is selected, both at start and after each
		// selection change.
		removeSensorsButton.setEnabled(!sensorViewer.getSelection().isEmpty());
		sensorViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				removeSensorsButton.setEnabled(!sensorViewer.getSelection().isEmpty());
			}
			
		});
		
		return contents;
	}

	/**
	 * Checks whether the dialog can be confirmed: there must be no errors and
	 * at least one sensor.
	 *
	 * @return
	 * 		<CODE>true</CODE> if ok
	 * 		<CODE>false</CODE> otherwise
	 */
	private boolean isOK() {
		// Errors and the empty-set check are separate: a new empty dialog has no empty-sensor
		// error, yet OK stays disabled here.
		return (errorList.getErrors().isEmpty() && !sensors.isEmpty());
	}

	
	
	/**
	 * Builds eight fixed columns from parallel arrays, where index i pairs a label provider,
	 * sorter, title and width. For example, index 1 is the current reading, sorted by sensor
	 * value, while every other fixed column sorts by text. Custom property columns are then
	 * appended, and all columns are created together.
	 */
	private void setupColumns() {
		columnsInfo = new VirtualSensorColumnsInfo(sensorViewer);
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		
		final ColumnLabelProvider[] clps = {
				new SensorNameLabelProvider(),
				new SensorValueLabelProvider(),
				new SensorHostnameLabelProvier(),
				new SensorUnitsLabelProvider(),
				new SensorDeviceTypeLabelProvider(),
				new MonitoredDeviceModelProvider(),
				new MonitoredDeviceLabelProvider(),
				new ManagementDeviceLabelProvider()	
		};
		
		final AbstractInvertableViewerSorter[] aivs = {
				new GenericTextSorter(clps[0]),
				new GenericSensorValueSorter(clps[1]),
				new GenericTextSorter(clps[2]),
				new GenericTextSorter(clps[3]),
				new GenericTextSorter(clps[4]),
				new GenericTextSorter(clps[5]),
				new GenericTextSorter(clps[6]),
				new GenericTextSorter(clps[7])	
		};
		
		final String[] titles = {
				Messages.columnSensor,
				Messages.columnCurrentReading,
				Messages.columnHostname,
				Messages.columnUnitOfMeasure,
				Messages.columnDeviceType,
				Messages.columndeviceModel,
				Messages.columnDeviceLabel,
				Messages.columnParentDevice	
		};
		
		final int[] widths = {
				150, 125, 125, 125, 125, 125, 125, 125	
		};
		
		// Only the sensor-name column is marked force-display; the title is used both as the
		// column id and as its header.
		ColumnInfo addColumn = new ColumnInfo(titles[0], titles[0], widths[0], clps[0], aivs[0]);
		addColumn.setForceDisplay(true);
		columns.add(addColumn);
		for (int i = 1; i < clps.length; i++) {
			addColumn = new ColumnInfo(titles[i], titles[i], widths[i], clps[i], aivs[i]);
			addColumn.setForceDisplay(false);			
			columns.add(addColumn);
		}
		
		// The category is set before the custom property columns are appended, so those keep their
		// own category.
		for (ColumnInfo modifyColumn : columns) {
			modifyColumn.setColumnCategory("com.obmenix.isxc.device.ui.sensorcategory");
		}
		
		createCustomPropertyColumns(columns);
		columnsInfo.createColumns(columns);
	}
	
	/**
	 * Appends two columns for each custom property key the service returns: one for the device
	 * association and one for the sensor association.
	 */
	private void createCustomPropertyColumns(List<ColumnInfo> columns) {
		
		ICustomPropertyService customPropertyService = (ICustomPropertyService) PlatformUI.getWorkbench().getService(
				ICustomPropertyService.class);
	
		Collection<CustomPropertyKey> customPropertyKeys = customPropertyService.getCustomPropertyKeys();
		for (CustomPropertyKey customPropertyKey : customPropertyKeys) {
			
			createCustomPropertyColumn(customPropertyKey, columns);
		}
	}
	
	/**
	 * Both columns use the key id and association type for their values, and an id made from the
	 * property name and that type, so the device and sensor columns of one key do not collide.
	 */
	private void createCustomPropertyColumn(CustomPropertyKey key, List<ColumnInfo> columns) {

		// Custom Property Device Column
		ColumnLabelProvider lp = new CustomPropertyLabelProvider(String.valueOf(key.getId()), 
																	ICustomPropertyColumn.AssociationType.DEVICE);
		ColumnInfo info = new ColumnInfo(key.getPropertyName() + ":" + ICustomPropertyColumn.AssociationType.DEVICE,
				NLS.bind(Messages.customPropertyDeviceColumnHeader, new Object[] { key.getPropertyName() }),
				150, lp, new GenericTextSorter(lp));
		
		info.setColumnCategory("com.obmenix.isxc.customproperties.ui.category");
		// Custom property columns are off by default and can be switched on in the column chooser.
		info.setDefaultEnabled(false);
		columns.add(info);
		
		// Custom Property Sensor Column
		lp = new CustomPropertyLabelProvider(String.valueOf(key.getId()), 
																	ICustomPropertyColumn.AssociationType.SENSOR);
		info = new ColumnInfo(key.getPropertyName() + ":" + ICustomPropertyColumn.AssociationType.SENSOR,
											NLS.bind(Messages.customPropertySensorColumnHeader, new Object[] { key.getPropertyName() }),
											150, lp, new GenericTextSorter(lp));
		
		info.setColumnCategory("com.obmenix.isxc.customproperties.ui.category");
		info.setDefaultEnabled(false);
		columns.add(info);
	}
	
	/**
	 * Sensor content provider class
	 */
	private static class SensorsContentProvider extends BaseCountableTreeContentProvider {

		@SuppressWarnings("rawtypes")
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Collection) {
				updateData((Collection)inputElement);
				return filteredInput.toArray();
			}
			// Input that is not a collection yields null, not an empty array.
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return false;
		}
	}
	
	/**
	 * Sensor Name Column implementation
	 */
	private class SensorNameLabelProvider extends ColumnLabelProvider {

		/**
		 * The name comes from the sensor helper service, which is looked up from the workbench on
		 * each call; the icon uses the dialog's cached helper.
		 */
		@Override
		public String getText(Object element) {
			if (element instanceof Sensor) {
				ISensorHelperService shs =
					(ISensorHelperService) PlatformUI.getWorkbench().getService(
							ISensorHelperService.class);
				String text = shs.getSensorName(element);
				return text;
			}
			return super.getText(element);
		}
		
		public Image getImage(Object element) {
			if (element instanceof Sensor) {
				return shs.getImage((Sensor)element, null, false);
			}
			return null;
		}
	}
	
	/**
	 * Sensor Value Column implementation
	 */
	private class SensorValueLabelProvider extends ColumnLabelProvider {
		/**
		 * Formats the reading with the units service's user format request, calculation context
		 * and value calculator for that sensor.
		 */
		@Override
		public String getText(Object element) {
			if (element instanceof Sensor) {
				Sensor sensor = (Sensor) element;
				UserSensorFormatRequest ufr = unitsService.getUserSensorFormatRequest(sensor);
				SensorCalculationContext cc = unitsService.getSensorCalculationContext(sensor);
				return sensor.getDisplayValue(unitsService.getSensorValueCalculator(), null, cc, ufr);
			}
			return null;
		}
	}
	
	/**
	 * Hostname column implementation
	 */
	private class SensorHostnameLabelProvier extends ColumnLabelProvider {
		
		/**
		 * Hostname formatting is delegated to a device label provider once the sensor's device is
		 * found.
		 */
		private HostnameLabelProvider hlp = new HostnameLabelProvider();
		
		public SensorHostnameLabelProvier() {
		}
		
		@Override
		public String getText(Object element) {
			String text = null;
			// Maps the sensor to its device id and looks it up in the device map; the cell stays
			// null when the device is not in the map.
			if (element instanceof Sensor) {
				Sensor sensor = (Sensor) element;
				String deviceId = sensorService.getDeviceId(sensor.getId()); 
				Device device = deviceService.getDeviceMap().get(deviceId);
				if (device != null) {
					text = hlp.getText(device);
				}
			}
			return text;
		}
	}
	
	/**
	 * Sensor units column implementation
	 */
	private class SensorUnitsLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			if (element instanceof Sensor) {
				// Units text comes from the sensor service for the sensor's id.
				return sensorService.getUnits(((Sensor)element).getId(), unitsService);
			}
			return null;
		}
	}
	
	/**
	 * Device type column implementation
	 */
	private class SensorDeviceTypeLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = null;
			// Shows the type of the sensor's device, or null when that device is not in the map.
			if (element instanceof Sensor) {
				Sensor sensor = (Sensor) element;
				String deviceId = sensorService.getDeviceId(sensor.getId()); 
				Device device = deviceService.getDeviceMap().get(deviceId);
				if (device != null) {
					text = device.getType();
				}
			}
			return text;
		}
	}
	
	/**
	 * Shows the model of the sensor's device, or null when that device is not in the map.
	 */
	private class MonitoredDeviceModelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = null;
			if (element instanceof Sensor) {
				Sensor sensor = (Sensor) element;
				String deviceId = sensorService.getDeviceId(sensor.getId());
				Device device = deviceService.getDeviceMap().get(deviceId);
				if (device != null) {
					text = device.getModel();
				}
			}
		return text;
		}
	}
	
	/**
	 * Monitored device label implementation class
	 */
	private class MonitoredDeviceLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = null;
			// Shows the label of the sensor's device, or null when that device is not in the map.
			if (element instanceof Sensor) {
				Sensor sensor = (Sensor) element;
				String deviceId = sensorService.getDeviceId(sensor.getId());
				Device device = deviceService.getDeviceMap().get(deviceId);
				if (device != null) {
					text = device.getLabel();
				}
			}
		return text;
		}
	}
	
	/**
	 * Sensor device parent column implementation
	 */
	private class ManagementDeviceLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			// Defaults to an empty string, not null, when nothing resolves.
			String text = "";
			if (element instanceof Sensor) {
				Sensor sensor = (Sensor) element;
				String deviceId = sensorService.getDeviceId(sensor.getId());
				Device device = deviceService.getDeviceMap().get(deviceId);
				// A device that is not a Bot is replaced by its bot: the server object when its
				// bot id equals the server id, otherwise the device with that bot id; a Bot stands
				// for itself.
				if (device != null && !(device instanceof Bot)) {
					if (deviceService.getServer().getId().equals(device.getBotId())) {
						device = deviceService.getServer();
					} else{
						device = deviceService.getDeviceMap().get(device.getBotId());
					}
				}
			
				if (device != null) {
					// When the resolved device is the server, its hostname is formatted into the
					// navigation text with the central server name; any other device shows just
					// its hostname.
					if (deviceService.getServer().getId().equals(device.getId())) {
						text = MessageFormat.format(Messages.deviceTypeNavigation, new Object[]{DeviceHelper.getHostname(device), Messages.infrastruxureCentral});
					} else {
						text = DeviceHelper.getHostname(device);
					}
				}
			}
			return text;
		}
	}
	
	/**
	 * Gives ColumnsInfo a fixed key for this dialog's column order.
	 */
	private static class VirtualSensorColumnsInfo extends ColumnsInfo {
		private static final String VIRTUAL_SENSORS_COLUMN_ORDER_KEY =
				"VIRTUAL_SENSORS_COLUMN_ORDER_KEY";

		public VirtualSensorColumnsInfo(ColumnViewer viewer) {
			super(viewer, VIRTUAL_SENSORS_COLUMN_ORDER_KEY);
		}
	}
}
