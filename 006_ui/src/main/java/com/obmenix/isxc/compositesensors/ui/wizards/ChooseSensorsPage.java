/*
 * A wizard page that lists the sensors of the chosen devices that match one sensor filter, lets
 * the user tick them, and checks the ticked set before the wizard moves on. setDevices loads
 * sensors in a cancellable progress dialog, narrows them with filterSensors and feeds the result
 * to a flat checkbox tree built in createControl. Sensors handed in through
 * setAlreadySelectedSensors stay checked and greyed and are drawn in italic in a muted colour. The
 * page-changing handler refuses to leave when nothing is ticked or the units differ, and it passes
 * the selection to a ChooseDeviceGroupToGoPage target. createControl must run before setDevices,
 * because setDevices sets the viewer's input.
 */
package com.obmenix.isxc.compositesensors.ui.wizards;

import com.obmenix.isxc.compositesensors.ui.Messages;
import com.obmenix.isxc.compositesensors.ui.labelproviders.CustomPropertyLabelProvider;
import com.obmenix.isxc.customproperties.model.services.ICustomPropertyService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.device.ui.views.labelproviders.HostnameLabelProvider;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.Filter;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.GenericFilter;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.IFilter;
import com.obmenix.isxc.widgetutils.ColorPalette;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.IContextHelpFocus;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.dialogs.TreeColumnChooserDialog;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericSensorValueSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.views.BaseCountableTreeContentProvider;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.ICountableContentProvider;
import com.obmenix.isxc.widgetutils.views.ICustomViewerFilterBarNotify;
import com.obmenix.isxc.widgetutils.views.IFilterBarListener;
import com.obmenix.isxc.widgetutils.views.TreeViewFilter;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.ColumnsInfo;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorCalculationContext;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.model.report.ICustomPropertyColumn.AssociationType;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class ChooseSensorsPage extends ErrorMessagingWizardPage implements
		IPageChangingListener, IContextHelpFocus {

	public static final String NAME = "choosesensorspage";

	/**
	 * Decides which sensor class path is loaded and gives the label shown in the page message; the
	 * OTHER_NUMERIC filter also admits sensors whose ids end in BATT_TEMP_FILTER.
	 */
	private final IFilter filter;

	/**
	 * Sensor id suffix that filterSensors handles apart from the normal type match.
	 */
	public final static String BATT_TEMP_FILTER = "BATT_TEMP";
	/**
	 * The services are looked up from the workbench when the page is constructed, so the workbench
	 * must already be running by then.
	 */
	private final IDeviceService deviceService = (IDeviceService) PlatformUI
			.getWorkbench().getService(IDeviceService.class);
	private final ISensorService sensorService = (ISensorService) PlatformUI
			.getWorkbench().getService(ISensorService.class);
	private final IUnitsService unitsService = (IUnitsService) PlatformUI
			.getWorkbench().getService(IUnitsService.class);
	private final ISensorHelperService shs = (ISensorHelperService) PlatformUI
			.getWorkbench().getService(ISensorHelperService.class);

	private Collection<Device> devices;
	private Collection<Sensor> sensors;
	private CheckboxTreeViewer sensorsViewer;
	private ColumnsInfo columnsInfo;
	private Button selectAll;

	/**
	 * Sensors from an earlier selection: they are shown ticked, greyed, italic and muted, and
	 * select-all never changes them. The field must stay non-null, because every contains call on
	 * it assumes a collection.
	 */
	private Collection<Sensor> alreadySelectedSensors;

	public ChooseSensorsPage(IFilter filter) {
		super(NAME);
		this.filter = filter;
		this.alreadySelectedSensors = new ArrayList<Sensor>();
	}

	public void setAlreadySelectedSensors(Collection<Sensor> sensors) {
		// Replaces the reference rather than copying it, so later changes to the caller's
		// collection show up in the styling and the checks.
		this.alreadySelectedSensors = sensors;
	}

	/**
	 * Builds a new list on each call from the viewer's checked elements. Already-selected sensors
	 * are checked directly on their tree items, so they are included too.
	 */
	public Collection<Sensor> getSelectedSensors() {
		Collection<Sensor> sensors = new ArrayList<Sensor>();
		Object[] objs = sensorsViewer.getCheckedElements();
		for (Object o : objs) {
			if (o instanceof Sensor) {
				sensors.add((Sensor) o);
			}
		}
		return sensors;
	}

	public void createHeader() {
		setTitle(Messages.chooseSensorsTitle);
		setMessage(NLS.bind(Messages.chooseSensorsMessage, filter.getLabel()));
	}

	/**
	 * Loads sensors for the given devices under a modal progress dialog and returns false if the
	 * user cancelled. Whatever was collected before a cancel or an exception is still filtered and
	 * shown.
	 */
	public boolean setDevices(Collection<Device> theDevices) {
		this.devices = theDevices;
		this.sensors = new ArrayList<Sensor>();

		// An AtomicBoolean, because the runnable runs on a forked thread while this method reads
		// the flag after run returns.
		final AtomicBoolean canceled = new AtomicBoolean(false);
		ProgressMonitorDialog spd = new ProgressMonitorDialog(getShell());
		try {
			spd.run(true, true, new IRunnableWithProgress() {
				
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					// Total work is one unit per chunk of ten devices plus one unit per device.
					// For example, 25 devices give ceil(2.5) = 3 chunk units plus 25 = 28.
					int chunk = 10;
					monitor.beginTask(Messages.retrievingSensors, (int) Math
							.ceil((double) devices.size() / chunk)
							+ devices.size());
					List<Device> devicesAsList = new ArrayList<Device>(devices);
					// First pass: loads sensor data in batches of at most ten devices. With 25
					// devices the batches are [0,10), [10,20) and [20,25), and endIndex is clamped
					// to the list size.
					for (int i = 0; i < devicesAsList.size(); i += chunk) {
						int endIndex = i + chunk < devicesAsList.size() ? i
								+ chunk : devicesAsList.size();
						List<Device> subList = devicesAsList
								.subList(i, endIndex);
						sensorService.loadSensorsDirectRequest(subList);
						// Cancellation is checked after each batch request has returned, so a
						// batch that is already running always finishes.
						if (monitor.isCanceled()) {
							canceled.set(true);
							break;
						}
						monitor.worked(1);
					}
					// Second pass: collects the matching sensor ids of each device from the data
					// loaded in the first pass. After a cancel in the first pass, this loop stops
					// at its first check.
					for (Device device : devices) {
						if (monitor.isCanceled()) {
							canceled.set(true);
							break;
						}
						Collection<String> ids = sensorService.getSensorIds(device.getId(), filter.getClassPath(), true);
						
						// For OTHER_NUMERIC, temperature-class ids are added as well, so that the
						// BATT_TEMP sensors among them can reach filterSensors, which keeps them
						// only for this filter.
						if (filter == GenericFilter.OTHER_NUMERIC) {
							ids.addAll(sensorService.getSensorIds(device.getId(), Filter.TEMPERATURE.getClassPath(),true));
						}
						for (String id : ids) {
							sensors.add(sensorService.getSensor(id));
						}
						monitor.worked(1);
					}
					monitor.done();
				}
			});
		} catch (Exception e) {
			// Exceptions are logged rather than rethrown, so the page still shows the sensors
			// gathered so far.
			Logger.getInstance().logError("", e);
		}
		
		this.sensors = filterSensors(sensors,Arrays.asList(filter));
		sensorsViewer.setInput(this.sensors);
		// Applied after setInput so that the freshly created rows get their ticked and greyed
		// state.
		checkAndGreyAlreadySelected();

		return !canceled.get();
	}

	/**
	 * Removes from the collection it is given every sensor whose id ends in BATT_TEMP_FILTER, so
	 * it changes its input. It keeps the rest only when their type filter is among sensorTypes and
	 * appends the special ones last. For example, "x_BATT_TEMP" survives with [OTHER_NUMERIC] but
	 * is dropped with [TEMPERATURE].
	 */
	private Collection<Sensor> filterSensors(Collection<Sensor> unfilteredSensors, Collection<IFilter> sensorTypes) {
		Collection<Sensor> filtered = new ArrayList<Sensor>();
		Collection<Sensor> special = new ArrayList<Sensor>();

		// Battery temperature sensors are pulled out and handled separately
		Iterator<Sensor> iterator = unfilteredSensors.iterator();
		while(iterator.hasNext()) {
			Sensor s = iterator.next();
			if (s.getId().endsWith(BATT_TEMP_FILTER)) {
				special.add(s);
				// Removing through the iterator avoids a ConcurrentModificationException and keeps
				// these sensors out of the normal type match below.
				iterator.remove();
			}
		}
		
		for (Sensor sensor : unfilteredSensors) {
			IFilter typefilter = SensorTypeFilter.getFilter(sensor);

			if (sensorTypes.contains(typefilter)) {
				filtered.add(sensor);
			}
		}
		
		filtered.addAll(hackFilterSensors(special, sensorTypes));
		return filtered;
	}

	/**
	 * Returns all of the given sensors when OTHER_NUMERIC is among the types, and an empty list
	 * otherwise.
	 */
	private Collection<Sensor> hackFilterSensors(Collection<Sensor> sensors, Collection<IFilter> sensorTypes) {
		Collection<Sensor> hacked = new ArrayList<Sensor>();
		if(sensorTypes.contains(SensorTypeFilter.GenericFilter.OTHER_NUMERIC)) {
			hacked.addAll(sensors);
		}
		return hacked;
	}

	public void createControl(Composite parent) {
		FilterAwareComposite pageArea = new FilterAwareComposite(parent,
				SWT.NONE);
		// Two columns: the filter bar and the column toolbar share the first row, the tree spans
		// both columns in the second row, and the select-all checkbox sits in the third row.
		pageArea.setLayout(new GridLayout(2, false));
		pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		CustomViewerFilterBar filterBar = new CustomViewerFilterBar(pageArea,
				SWT.NONE);
		filterBar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		filterBar.setLabelFormat(Messages.sensorsFilterFormat);

		ToolBar toolbar = new ToolBar(pageArea, SWT.FLAT);
		toolbar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		toolbar.setLayout(new GridLayout());

		ToolItem configureColumnsItem = new ToolItem(toolbar, SWT.PUSH);
		configureColumnsItem.setToolTipText(WidgetUtils
				.getColumnChooserItemText());
		configureColumnsItem.setImage(WidgetUtils
				.getColumnChooserImageDescriptor().createImage());
		// Opens the column chooser on the live viewer, offering every column defined in
		// columnsInfo.
		configureColumnsItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TreeColumnChooserDialog ccd = new TreeColumnChooserDialog(
						getShell(), sensorsViewer,
						columnsInfo.getColumns(), columnsInfo.getColumns()
								.size());
				ccd.open();
			}
		});

		// SWT.VIRTUAL creates tree items lazily, which matters for long sensor lists.
		sensorsViewer = new CheckboxTreeViewer(pageArea, SWT.VIRTUAL | SWT.BORDER
                | SWT.V_SCROLL);
		sensorsViewer.setContentProvider(new SensorsContentProvider());
		sensorsViewer.getTree().setHeaderVisible(true);
		// Must follow setContentProvider and precede setInput, since the columns and their label
		// providers attach to this viewer.
		setupColumns();

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.widthHint = 200;
		sensorsViewer.getTree().setLayoutData(data);
		sensorsViewer.addCheckStateListener(new ICheckStateListener() {

			public void checkStateChanged(CheckStateChangedEvent event) {
				// Each tick or untick recomputes the select-all box and re-asks the wizard for
				// isPageComplete.
				syncSelectDeselectAll();
				getContainer().updateButtons();
			}
		});

		// The cast works because SensorsContentProvider extends BaseCountableTreeContentProvider,
		// which the filter bar uses to count rows.
		filterBar
				.setContentProvider((ICountableContentProvider) sensorsViewer
						.getContentProvider());
		filterBar.setFilter(new TreeViewFilter("", null, sensorsViewer));
		filterBar.setViewer(sensorsViewer);
		filterBar.addFilterBarListener(new IFilterBarListener() {
			
			
			public void filterRun() {
				// Rows shown after a filter run get their ticked and greyed state again.
				checkAndGreyAlreadySelected();
			}
		});

		selectAll = new Button(pageArea, SWT.CHECK);
		selectAll.setText(Messages.selectDeselectAll);
		selectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Redraw is switched off while every top-level item is changed, so the tree
				// repaints once instead of once per item.
				sensorsViewer.getTree().setRedraw(false);
				TreeItem[] items = sensorsViewer.getTree().getItems();
				for(int i=0;i<items.length;i++){
					// Already-selected sensors are skipped, so deselect-all leaves them ticked.
					if(!alreadySelectedSensors.contains(items[i].getData()))
						items[i].setChecked(selectAll.getSelection());
				}
				sensorsViewer.getTree().setRedraw(true);		
				getContainer().updateButtons();
			}
		});

		setControl(pageArea);
	}

	/**
	 * Ticks and greys each already-selected top-level row and adds a check-state listener that
	 * forces such a row back to ticked and greyed whenever the user toggles it. Each call adds one
	 * more listener.
	 */
	private void checkAndGreyAlreadySelected() {
		TreeItem[] items = sensorsViewer.getTree().getItems();
		for(TreeItem item : items)
			if(alreadySelectedSensors.contains((Sensor) item.getData())){
				item.setChecked(true);
				item.setGrayed(true);
			}
		ICheckStateListener checkylistener = new ICheckStateListener() {
			
			
			public void checkStateChanged(CheckStateChangedEvent event) {
				if(alreadySelectedSensors.contains((Sensor) event.getElement())){					    
					TreeItem item = (TreeItem)sensorsViewer.testFindItem(event.getElement());
					item.setChecked(true);
					item.setGrayed(true);
				}
				
			}
		};
		sensorsViewer.addCheckStateListener(checkylistener);		
	}

	/**
	 * Ticks the select-all box only when the tree has items and every top-level item is checked.
	 * For example, three rows with one unticked give false, and an empty tree also gives false.
	 * Greyed rows count as checked.
	 */
	private void syncSelectDeselectAll() {
		boolean foundSelectedItem = true;
		TreeItem[] treeItems = sensorsViewer.getTree().getItems();
		if(treeItems.length > 0){
			for(int i=0;i<treeItems.length;i++){
				if(!treeItems[i].getChecked()){
					foundSelectedItem = false;
					break;
				}
			}
		}else{
			foundSelectedItem = false;
		}
		selectAll.setSelection(foundSelectedItem);
	}

	public boolean isPageComplete() {
		// Greyed already-selected rows are checked, so they alone are enough to complete the page.
		return sensorsViewer.getCheckedElements().length > 0;
	}

	@Override
	public void setInitialFocus() {
		sensorsViewer.getControl().setFocus();
	}

	
	public void handlePageChanging(PageChangingEvent event) {
		// Moving to the sensor-name page is vetoed by setting doit to false. With an empty
		// selection, the id list is empty, so hasAllSameUnits returns true and only the no-sensors
		// dialog shows.
		if (event.getTargetPage() instanceof SensorNamePage) {

			Collection<String> sensorIds = new ArrayList<String>();
			Collection<Sensor> selectedSensors = getSelectedSensors();
			if (selectedSensors.isEmpty()) {
				event.doit = false;
				MessageDialog.openError(getContainer().getShell(),
						Messages.noSensorsSelectedErrorTitle,
						Messages.noSensorsSelectedErrorMessage);
			}

			for (Sensor sensor : selectedSensors) {
				sensorIds.add(sensor.getId());
			}

			if (!hasAllSameUnits(sensorIds, unitsService)) {
				event.doit = false;
				MessageDialog.openError(getContainer().getShell(),
						Messages.unitsMustBeTheSameTitle,
						Messages.unitsMustBeTheSameMessage);
			}
			if (getSelectedSensors().size() > 1025) {
				event.doit = false;
				MessageDialog.openError(getContainer().getShell(),
						Messages.cannotExceed1024SensorsTitle,
						Messages.cannotExceed1024SensorsMessage);
			}
		}
		
		// Moving to the device-group page either shows the no-sensors error or passes the current
		// selection to that page.
		if (event.getTargetPage() instanceof ChooseDeviceGroupToGoPage) {

			if (getSelectedSensors().isEmpty()) {
				event.doit = false;
				MessageDialog.openError(getContainer().getShell(),
						Messages.noSensorsSelectedErrorTitle,
						Messages.noSensorsSelectedErrorMessage);
			} else {
				((ChooseDeviceGroupToGoPage) event.getTargetPage())
					.setParentDeviceGroup(getSelectedSensors());
			}
		}
	}

	/**
	 * Takes the first sensor's unit label as the reference and stops at the first that differs.
	 * For example, labels "°C", "°C", "%" return false at the third. An empty id list returns
	 * true.
	 */
	private boolean hasAllSameUnits(Collection<String> sensorIds,
			IUnitsService unitsService) {
		boolean same = true;
		String found = null;
		for (String sensorId : sensorIds) {
			// getMeasurement never returns null, so found is set on the first id and every later
			// id is compared against it.
			if (found == null) {
				found = getMeasurement(sensorId, unitsService);
			} else if (!found.equals(getMeasurement(sensorId, unitsService))) {
				same = false;
				break;
			}
		}
		return same;
	}

	/**
	 * Returns the sensor's short units label, or an empty string when the id is null, the sensor
	 * is not numeric or it cannot be found. Non-numeric sensors therefore only match other sensors
	 * with an empty label.
	 */
	private String getMeasurement(String element, IUnitsService unitsService) {
		StringBuilder measure = new StringBuilder();
		if (element != null && this.sensorService.isNumericSensor(element)) {
			Sensor s = this.sensorService.getSensor(element);
			if (s != null) {
				measure.append(s.getUnitsShortLabel(unitsService.getSensorValueCalculator(),null));
			}
		}
		return measure.toString();
	}

	private static class SensorsContentProvider extends
			BaseCountableTreeContentProvider {

		/**
		 * Hands the input collection to the base class and returns its filteredInput, so only rows
		 * that pass the current filter are shown. Any other input yields null.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Collection) {
				updateData((Collection<?>) inputElement);
				return filteredInput.toArray();
			}
			return null;
		}

		/**
		 * Every sensor is a leaf, so the tree is a flat list and getItems reaches every row.
		 */
		public boolean hasChildren(Object element) {
			return false;
		}
	}

	private void setupColumns() {
		columnsInfo = new ChooseSensorsColumnsInfo(sensorsViewer);
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

		// Create the label providers, sorters and titles, other column
		// information
		ColumnLabelProvider clps[] = { new SensorNameLabelProvider(),
				new SensorValueLabelProvider(),
				new SensorHostnameLabelProvier(), new SensorUnitsLabelProvider(),
				new SensorDeviceTypeLabelProvider(),
				new MonitoredDeviceModelProvider(),
				new MonitoredDeviceLabelProvider(),
				new ManagementDeviceLabelProvider() };
		AbstractInvertableViewerSorter aivs[] = {
				new GenericTextSorter(clps[0]),
				new GenericSensorValueSorter(clps[1]),
				new GenericTextSorter(clps[2]), new GenericTextSorter(clps[3]),
				new GenericTextSorter(clps[4]), new GenericTextSorter(clps[5]),
				new GenericTextSorter(clps[6]), new GenericTextSorter(clps[7]) };
		String titles[] = { Messages.columnSensor,
				Messages.columnCurrentReading, Messages.columnHostname,
				Messages.columnUnitOfMeasure, Messages.columnDeviceType,
				Messages.columndeviceModel, Messages.columnDeviceLabel,
				Messages.columnParentDevice, };
		int[] widths = { 150, 125, 125, 125, 125, 125, 125, 125 };

		// Setup the columns. The first column is the only one for which the
		// isForceDisplay flag is set to true
		ColumnInfo addColumn;
		addColumn = new ColumnInfo(titles[0], titles[0], widths[0], clps[0],
				aivs[0]);
		addColumn.setForceDisplay(true);
		columns.add(addColumn);
		for (int i = 1; i < clps.length; i++) {
			addColumn = new ColumnInfo(titles[i], titles[i], widths[i], clps[i],
					aivs[i]);
			addColumn.setForceDisplay(false);
			columns.add(addColumn);
		}
		for (ColumnInfo modifyColumn : columns) {
			modifyColumn
					.setColumnCategory("com.obmenix.isxc.device.ui.sensorcategory");
		}
		// Custom-property columns are appended after the eight standard columns, so they come last
		// in the chooser.
		createCustomPropertyColumns(columns);

		// Create the columns for the tree
		columnsInfo.createColumns(columns);
	}

	private void createCustomPropertyColumns(List<ColumnInfo> columns) {
		ICustomPropertyService customPropertyService = (ICustomPropertyService) PlatformUI
				.getWorkbench().getService(ICustomPropertyService.class);
		Collection<CustomPropertyKey> customPropertyKeys = customPropertyService
				.getCustomPropertyKeys();
		for (CustomPropertyKey customPropertyKey : customPropertyKeys) {
			createCustomPropertyColumn(customPropertyKey, columns);
		}
	}

	/**
	 * Adds two columns for each key, one for the device's property value and one for the sensor's.
	 * Their ids are the property name joined by a colon to the association type, so the two
	 * columns differ. Both are off until chosen in the column chooser.
	 */
	private void createCustomPropertyColumn(CustomPropertyKey key,
			List<ColumnInfo> columns) {
		ColumnLabelProvider lp = new CustomPropertyLabelProvider(
				String.valueOf(key.getId()), AssociationType.DEVICE);
		ColumnInfo info = new ColumnInfo(key.getPropertyName() + ":"
                + AssociationType.DEVICE, NLS.bind(
                Messages.customPropertyDeviceColumnHeader,
                new Object[] { key.getPropertyName() }), 150, lp,
                new GenericTextSorter(lp));
		info.setColumnCategory("com.obmenix.isxc.customproperties.ui.category");
		info.setDefaultEnabled(false);
		columns.add(info);

		lp = new CustomPropertyLabelProvider(String.valueOf(key.getId()),
				AssociationType.SENSOR);
		info = new ColumnInfo(key.getPropertyName() + ":"
                + AssociationType.SENSOR, NLS.bind(
                Messages.customPropertySensorColumnHeader,
                new Object[] { key.getPropertyName() }), 150, lp,
                new GenericTextSorter(lp));
		info.setColumnCategory("com.obmenix.isxc.customproperties.ui.category");
		info.setDefaultEnabled(false);
		columns.add(info);
	}

	/**
	 * Shared base for every standard column: already-selected sensors get an italic font and a
	 * foreground blended from the list background and foreground. Returning null leaves JFace's
	 * default font and colour.
	 */
	private class BaseLabelProvider extends ColumnLabelProvider implements
			IFontProvider, IColorProvider {

		private Color alreadySelectedColor = null;

		
		public Font getFont(Object element) {
			if(alreadySelectedSensors.contains(element)){
				return JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT); 
			}
			return null;
		}

		
		public Color getForeground(Object element) {
			if(alreadySelectedSensors.contains(element)){
				// The blended colour is created once, on first use, and reused for all rows. That
				// is why dispose must release it.
				if(alreadySelectedColor==null){
					RGB background = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB(); 
					RGB forground = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB(); 
					
					alreadySelectedColor = ColorPalette.getInstance().getBlendedColor(background, forground,50);
				}
				return alreadySelectedColor;
			}
			return null;
		}

		public void dispose() {
			if(alreadySelectedColor != null){
				alreadySelectedColor.dispose();
			}
		}
		
	}

	private class SensorNameLabelProvider extends BaseLabelProvider {
		
		
		/**
		 * Non-sensor elements fall back to ColumnLabelProvider's default text.
		 */
		public String getText(Object element) {
			if (element instanceof Sensor) {
				String text = shs.getSensorName(element);
				return text;
			}
			return super.getText(element);
		}

		
		public Image getImage(Object element) {
			if (element instanceof Sensor) {
				return shs.getImage((Sensor)element,null, false);
			}
			return null;
		}

	}

	private class SensorValueLabelProvider extends BaseLabelProvider {

		
		public String getText(Object element) {
			if (element instanceof Sensor) {
				Sensor sensor = (Sensor) element;
				// The displayed reading is formatted with the unit preferences and calculation
				// context that the units service supplies for this sensor.
				UserSensorFormatRequest ufr = unitsService.getUserSensorFormatRequest(sensor);
				SensorCalculationContext cc = unitsService.getSensorCalculationContext(sensor);
				return sensor.getDisplayValue(unitsService.getSensorValueCalculator(), null, cc, ufr);
			}
			return null;
		}

	}

	/**
	 * Finds the sensor's device through its device id in the device service's map and shows that
	 * device's hostname. The cell stays empty when the device is not in the map.
	 */
	private class SensorHostnameLabelProvier extends BaseLabelProvider {

		private HostnameLabelProvider hlp = new HostnameLabelProvider();

		public SensorHostnameLabelProvier() {

		}
		
		public String getText(Object element) {
			String text = null;
			if (element instanceof Sensor) {
				Sensor sensor = (Sensor) element;
				String deviceId = sensorService.getDeviceId(sensor.getId());
				Device device = (Device) deviceService.getDeviceMap().get(
						deviceId);
				if (device != null) {
					text = hlp.getText(device);
				}
			}
			return text;
		}

	}

	private class SensorUnitsLabelProvider extends BaseLabelProvider {

		
		public String getText(Object element) {
			if (element instanceof Sensor) {
				// The unit text comes from the sensor service for the sensor id, formatted through
				// the units service.
				return sensorService.getUnits(((Sensor) element).getId(),
						unitsService);
			}
			return null;
		}

	}

	/**
	 * Shows the type of the sensor's device, found through the device map as in the hostname
	 * column, and null when the device is missing.
	 */
	private class SensorDeviceTypeLabelProvider extends BaseLabelProvider {

		
		public String getText(Object element) {
			String text = null;
			if (element instanceof Sensor) {
				Sensor sensor = (Sensor) element;
				String deviceId = sensorService.getDeviceId(sensor.getId());
				Device device = (Device) deviceService.getDeviceMap().get(
						deviceId);
				if (device != null) {
					text = device.getType();
				}
			}
			return text;
		}

	}

	/**
	 * Shows the model of the sensor's device, looked up the same way, and null when the device is
	 * missing.
	 */
	private class MonitoredDeviceModelProvider extends BaseLabelProvider {

		
		public String getText(Object element) {
			String text = null;
			if (element instanceof Sensor) {
				Sensor sensor = (Sensor) element;
				String deviceId = sensorService.getDeviceId(sensor.getId());
				Device device = (Device) deviceService.getDeviceMap().get(
						deviceId);
				if (device != null) {
					text = device.getModel();
				}
			}
			return text;
		}

	}

	/**
	 * Shows the label of the sensor's device, looked up the same way, and null when the device is
	 * missing.
	 */
	private class MonitoredDeviceLabelProvider extends BaseLabelProvider {

		
		public String getText(Object element) {
			String text = null;
			if (element instanceof Sensor) {
				Sensor sensor = (Sensor) element;
				String deviceId = sensorService.getDeviceId(sensor.getId());
				Device device = (Device) deviceService.getDeviceMap().get(
						deviceId);
				if (device != null) {
					text = device.getLabel();
				}
			}
			return text;
		}

	}

	/**
	 * Shows the device that manages the sensor's device. A Bot is its own manager. Any other
	 * device is managed by whatever its bot id names: the server when that id equals the server's
	 * id, otherwise the device map entry. The server's hostname is formatted with the
	 * central-server name, and unresolved devices give an empty string.
	 */
	private class ManagementDeviceLabelProvider extends BaseLabelProvider {

		
		public String getText(Object element) {
			String text = "";
			if (element instanceof Sensor) {
				Sensor sensor = (Sensor) element;
				String deviceId = sensorService.getDeviceId(sensor.getId());
				Device device = (Device) deviceService.getDeviceMap().get(
						deviceId);
				if (device instanceof Bot) {
					// Nothing to do
				} else if (device != null) {
					// Not a Bot, so the management device is a Bot or the
					// Infrastruxure Central device
					if (deviceService.getServer().getId()
							.equals(device.getBotId())) {
						device = deviceService.getServer();
					} else {
						device = (Device) deviceService.getDeviceMap().get(
								device.getBotId());
					}
				}
				if (device != null) {
					if (deviceService.getServer().getId().equals(device.getId())) {
						text = MessageFormat.format(Messages.deviceTypeNavigation,
								DeviceHelper.getHostname(device),
								Messages.infrastruxureCentral);
					} else {
						text = DeviceHelper.getHostname(device);
					}
				}
			}
			return text;
		}

	}

	/**
	 * The custom {@link ColumnsInfo} for the columns of this page.
	 */
	private static class ChooseSensorsColumnsInfo extends ColumnsInfo {
		/**
		 * Fixed key handed to ColumnsInfo that identifies this page's column set.
		 */
		private static final String SENSORS_COLUMN_ORDER_KEY = "CHOOSE_SENSORS_VIRTUAL_COLUMN_ORDER"; //$NON-NLS-1$

		/**
		 * Custom constructor that sets up the key for the composite sensors
		 * columns.
		 * 
		 * @param viewer
		 *            The viewer to associate this with.
		 */
		public ChooseSensorsColumnsInfo(ColumnViewer viewer) {
			super(viewer, SENSORS_COLUMN_ORDER_KEY);
		}
	}

	/**
	 * The page's root composite. It also lets the filter bar report a finished filter.
	 */
	private class FilterAwareComposite extends Composite implements
			ICustomViewerFilterBarNotify {

		public FilterAwareComposite(Composite parent, int style) {
			super(parent, style);
		}

		
		public void doFilterCompleteAction() {
			// Filtering changes which rows are visible, so the select-all box and the wizard
			// buttons are recomputed.
			syncSelectDeselectAll();
			getContainer().updateButtons();
		}

	}

}
