/*
 * Lets the user choose, for the devices selected on a custom map, whether a device-specific
 * identity label is shown and which device view column supplies it. For a single device, it also
 * lets the user choose which sensor supplies the device's displayed value. The constructor decides
 * from the selection whether a per-device sensor choice can be offered. createDialogArea loads the
 * first device's sensors under a progress dialog, then builds the labels group and the sensors
 * group and restores them from the map's stored settings, in that order. On OK, applyMapSettings
 * turns the widget state into a label command and an optional sensor command and executes both on
 * the map view's command stack.
 */
package com.obmenix.isxc.maps.ui.internal.dialogs;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.columns.IDevicesViewColumn;
import com.obmenix.isxc.device.ui.services.IDeviceViewService;
import com.obmenix.isxc.maps.model.ICustomMapCommandFactory;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.propertypages.MapLabelsPropertyPage;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class MapSensorSettingsDialog extends
		TitleAreaDialog
{
	private final ICustomMapObservable customMap;
	/**
	 * Device ids from the map selection. Only the first entry drives the sensor list and the
	 * restored settings, while the label command receives the whole list.
	 */
	private final List<String> selectedDeviceList;
	private Composite parent;
	private ISensorHelperService sensorHelperService;
	private ComboViewer chooseIdentityCombo;
	private Button showIdentityLabelsButton;
	private IDeviceViewService deviceViewService;
	private final IDeviceService deviceService;
	private final IDeviceHelperService deviceHelperService;
	private ISensorService sensorService;
	/**
	 * Column id to column, filled by createLabelsGroup and read later by initializeControls. The
	 * combo's entries are values taken from this map.
	 */
	private Map<String, IDevicesViewColumn> idToDeviceViewColumnMap;
	private Button chooseSensorButton;
	private Button useDefaultButton;
	/**
	 * Sensors of the first selected device, filled by the background loader in createDialogArea
	 * before the table is built. The list stays empty if that device is unknown or the sensor
	 * service returns null.
	 */
	private Collection<Sensor> sensors;
	private TableViewer viewer;
	/**
	 * Holds the last result of getSelectedSensor and is recomputed on every call.
	 */
	private Sensor selectedSensor;
	/**
	 * Sensor stored on the map for the first selected device when the dialog opens. Null or the
	 * placeholder id both start the dialog on the default radio.
	 */
	private Sensor initialSelectedSensor;
	/**
	 * True when the sensor cannot be chosen per device: more than one selected device, or one
	 * device that is unknown or virtual. When true, the sensor controls are replaced by a message
	 * and the shell gets a fixed size.
	 */
	private boolean showConfigMessage;

	public MapSensorSettingsDialog(final Shell parentShell,
			final ICustomMapObservable customMap,
			final List<String> selectedDeviceList)
	{
		super(parentShell);
		this.setShellStyle(parentShell.getStyle() | SWT.RESIZE
				| SWT.APPLICATION_MODAL);
		this.deviceService = (IDeviceService) PlatformUI.getWorkbench()
				.getService(IDeviceService.class);
		this.deviceHelperService = (IDeviceHelperService) PlatformUI
				.getWorkbench().getService(IDeviceHelperService.class);

		this.customMap = customMap;
		this.selectedDeviceList = selectedDeviceList;
		// With a null or empty selection the flag stays false, but createSensorsGroup then finds
		// no device and builds neither the radio buttons nor the table.
		if ((selectedDeviceList != null) && (!selectedDeviceList.isEmpty()))
		{
			// Example: ids [a] where a is a virtual device set the flag, and ids [a, b] set it
			// whatever the devices are.
			if (selectedDeviceList.size() == 1)
			{
				for (final String id : selectedDeviceList)
				{
					if (this.deviceService.getDevice(id) == null)
					{
						this.showConfigMessage = true;
					}
					else
					{
						if (this.deviceHelperService.isVirtualDevice(this.deviceService
								.getDevice(id)))
						{
							this.showConfigMessage = true;

						}
					}
				}
			}
			else
			{
				this.showConfigMessage = true;
			}
		}
	}

	/**
	 * Title area is created here.
	 */
	@Override
	public void create()
	{
		super.create();
		this.setTitle(Messages.mapIndividualSettingsDialogTitle);
		this.setMessage(Messages.mapIndividualSettingsDialogMessage);
	}

	/**
	 * Window name is set here.
	 */
	@Override
	protected void configureShell(final Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.mapIndividualSettingsDialogTitle);
		if (this.showConfigMessage)
		{
			// Fixed size for the short message layout. Otherwise the default initial size computed
			// from the content applies, which includes the 300-pixel-high sensor table.
			newShell.setSize(550, 350);
		}
	}

	/**
	 * Create dialog area.
	 * 
	 * @param parent
	 *            Composite
	 * @return Control
	 */
	@Override
	protected Control createDialogArea(final Composite parent)
	{
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(
						parent,
						"com.obmenix.isxc.device.ui.MapSensorSettingsDialogContextId"); //$NON-NLS-1$
		this.setHelpAvailable(true);
		this.parent = parent;
		ProgressMonitorDialog dialog;
		dialog = new ProgressMonitorDialog(parent.getShell());
		// These services must be set before the control builders below run, because the label
		// providers and the column map depend on them.
		this.sensorHelperService = (ISensorHelperService) PlatformUI
				.getWorkbench().getService(ISensorHelperService.class);
		this.deviceViewService = (IDeviceViewService) PlatformUI
				.getWorkbench().getService(IDeviceViewService.class);
		this.sensorService = (ISensorService) PlatformUI.getWorkbench()
				.getService(ISensorService.class);
		this.sensors = new ArrayList<Sensor>();
		// Runs in a forked, non-cancelable thread, so it touches only services and the sensors
		// list and never widgets. The dialog blocks until the runnable ends, so the list is
		// complete before createSensorsGroup copies and sorts it.
		final IRunnableWithProgress runnable = new IRunnableWithProgress()
		{

			@Override
			public void run(final IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException
			{
				monitor.beginTask(
						Messages.retrievingSensorSettingsMessage,
						IProgressMonitor.UNKNOWN);
				if ((MapSensorSettingsDialog.this.selectedDeviceList != null)
						&& (!MapSensorSettingsDialog.this.selectedDeviceList
								.isEmpty()))
				{
					// Only the first selected device is queried. With several devices the sensors
					// are loaded but never shown, because the message replaces the table.
					final Device device = MapSensorSettingsDialog.this.deviceService
							.getDevice(MapSensorSettingsDialog.this.selectedDeviceList
									.get(0));
					if (device != null)
					{
						final Collection<String> deviceIds = new ArrayList<String>();
						deviceIds.add(device.getId());
						final Collection<Sensor> curSensors = MapSensorSettingsDialog.this.sensorService
								.getSensors(deviceIds);
						if (curSensors != null)
						{
							MapSensorSettingsDialog.this.sensors
									.addAll(curSensors);
						}
					}
				}
				monitor.done();
			}

		};
		try
		{
			dialog.run(true, false, runnable);
		}
		catch (InvocationTargetException | InterruptedException e)
		{

		}
		final Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(1, true));
		content.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		// The order matters: createLabelsGroup creates the combo and the column map that
		// initializeControls reads, and createSensorsGroup needs the sensors loaded above.
		this.createLabelsGroup(content);

		this.createSensorsGroup(content);

		this.initializeControls();
		return content;
	}

	/**
	 * Creates the labels group.
	 * 
	 * @param contents
	 */
	private void createLabelsGroup(final Composite contents)
	{
		final Group labelsGroup = new Group(contents, SWT.NONE);
		labelsGroup.setText(Messages.iconLabelsLabel);
		labelsGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		final GridLayout labelsGroupLayout = new GridLayout(2, false);
		labelsGroup.setLayout(labelsGroupLayout);
		final Label descriptionLabel = new Label(labelsGroup, SWT.NULL);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.heightHint = 20;
		// The description spans both grid columns, so the checkbox and the combo sit side by side
		// beneath it.
		gd.horizontalSpan = 2;
		descriptionLabel.setLayoutData(gd);
		descriptionLabel.setText(Messages.individualIdentifierDescription);

		this.showIdentityLabelsButton = new Button(labelsGroup, SWT.CHECK);
		this.showIdentityLabelsButton.setText(Messages.showLabelsOptionLabel);
		final GridData gridData = new GridData();
		this.showIdentityLabelsButton.setLayoutData(gridData);
		// Checking the box enables the column combo and unchecking disables it. With the box
		// unchecked, applyMapSettings passes a null label provider.
		this.showIdentityLabelsButton
				.addSelectionListener(new SelectionListener()
				{

					@Override
					public void widgetDefaultSelected(final SelectionEvent e)
					{
						return;
					}

					@Override
					public void widgetSelected(final SelectionEvent e)
					{
						MapSensorSettingsDialog.this.chooseIdentityCombo
								.getCombo().setEnabled(
										MapSensorSettingsDialog.this.showIdentityLabelsButton
												.getSelection());
					}

				});

		this.chooseIdentityCombo = new ComboViewer(labelsGroup, SWT.READ_ONLY);
		this.chooseIdentityCombo.setContentProvider(new ArrayContentProvider());
		this.chooseIdentityCombo.getCombo().setLayoutData(new GridData());
		this.chooseIdentityCombo.getCombo().setVisibleItemCount(10);
		this.chooseIdentityCombo.setLabelProvider(new LabelProvider()
		{
			@Override
			public String getText(final Object element)
			{
				if (element instanceof IDevicesViewColumn)
				{
					final IDevicesViewColumn column = (IDevicesViewColumn) element;
					return column.getColumnTitle();
				}
				return ""; //$NON-NLS-1$
			}
		});

		final Collection<IDevicesViewColumn> input = new ArrayList<IDevicesViewColumn>();
		this.idToDeviceViewColumnMap = this.deviceViewService
				.getIdToDeviceViewColumnMap();
		if (!this.idToDeviceViewColumnMap.isEmpty())
		{
			for (final String columnId : this.idToDeviceViewColumnMap.keySet())
			{
				// Columns in the labels property page's ignore list are left out, so they cannot
				// be chosen as a label source here. An empty column map leaves the combo empty.
				if (!MapLabelsPropertyPage.COLUMN_IGNORE_LIST
						.contains(columnId))
				{
					input.add(this.idToDeviceViewColumnMap.get(columnId));
				}
			}
		}

		// The cast holds because input is an ArrayList. Titles are compared lower-cased, so "beta"
		// sorts before "Gamma", although a plain compareTo would put the uppercase title first.
		Collections.sort((List<IDevicesViewColumn>) input,
				new Comparator<Object>()
				{

					@Override
					public int compare(final Object arg0, final Object arg1)
					{
						String label1 = ""; //$NON-NLS-1$
						String label2 = ""; //$NON-NLS-1$

						if (arg0 instanceof IDevicesViewColumn)
						{
							label1 = ((IDevicesViewColumn) arg0)
									.getColumnTitle();
						}

						if (arg1 instanceof IDevicesViewColumn)
						{
							label2 = ((IDevicesViewColumn) arg1)
									.getColumnTitle();
						}
						return label1.toLowerCase().compareTo(
								label2.toLowerCase());
					}
				});

		this.chooseIdentityCombo.setInput(input);
	}

	/**
	 * creates the sensor group.
	 * 
	 * @param contents
	 *            Composite
	 */
	private void createSensorsGroup(final Composite contents)
	{
		final Group content = new Group(contents, SWT.NONE);
		content.setLayout(new GridLayout(1, true));
		content.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		content.setText(Messages.iconValueLabel);

		// Per-device controls are built only when showConfigMessage is false. Otherwise
		// useDefaultButton, chooseSensorButton and viewer stay null, and getSelectedSensor tests
		// useDefaultButton for exactly that case.
		if (!this.showConfigMessage)
		{
			final Label descriptionLabel = new Label(content, SWT.NULL);
			final GridData gd1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd1.heightHint = 20;
			descriptionLabel.setLayoutData(gd1);
			descriptionLabel.setText(Messages.individualLabelDescription);

			final Device device = ((this.selectedDeviceList != null) && (!this.selectedDeviceList
					.isEmpty())) ? this.deviceService.getDevice(this.selectedDeviceList
					.get(0)) : null;

			// Without a known first device, no radio buttons or table are built and only the
			// description remains.
			if (device != null)
			{
				this.initialSelectedSensor = this.customMap
						.getSensorValue(device.getId());
				this.useDefaultButton = new Button(content, SWT.RADIO);
				this.useDefaultButton
						.setText(Messages.useDefaultSensorLabel);
				// Each radio listener sets both buttons explicitly and enables the table only for
				// the specific-sensor choice.
				this.useDefaultButton.addSelectionListener(new SelectionListener()
				{

					@Override
					public void widgetDefaultSelected(final SelectionEvent e)
					{
						return;
					}

					@Override
					public void widgetSelected(final SelectionEvent e)
					{
						MapSensorSettingsDialog.this.viewer.getTable()
								.setEnabled(false);
						MapSensorSettingsDialog.this.chooseSensorButton
								.setSelection(false);
						MapSensorSettingsDialog.this.useDefaultButton
								.setSelection(true);
					}

				});

				this.chooseSensorButton = new Button(content, SWT.RADIO);
				this.chooseSensorButton
						.setText(Messages.chooseSpecificSensorLabel);
				this.chooseSensorButton.addSelectionListener(new SelectionListener()
				{

					@Override
					public void widgetDefaultSelected(final SelectionEvent e)
					{
						return;
					}

					@Override
					public void widgetSelected(final SelectionEvent e)
					{
						MapSensorSettingsDialog.this.viewer.getTable()
								.setEnabled(true);
						MapSensorSettingsDialog.this.useDefaultButton
								.setSelection(false);
						MapSensorSettingsDialog.this.chooseSensorButton
								.setSelection(true);
					}

				});
				this.viewer = new TableViewer(content, SWT.BORDER
						| SWT.FULL_SELECTION | SWT.V_SCROLL
						| SWT.H_SCROLL);
				final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true,
						true);
				gridData.heightHint = 300;
				this.viewer.getTable().setLayoutData(gridData);
				this.viewer.setContentProvider(new ArrayContentProvider());
				this.viewer.setLabelProvider(new LabelProvider()
				{
					@Override
					public String getText(final Object element)
					{
						if (element instanceof Sensor)
						{
							return MapSensorSettingsDialog.this.sensorHelperService
									.getSensorName((Sensor) element);
						}
						return super.getText(element);
					}
				});

				final List<Sensor> sortList = new ArrayList<Sensor>();
				sortList.addAll(this.sensors);
				// The sort uses getLabel and is case-sensitive, while the rows display the
				// helper's sensor name. The table order can therefore differ from the alphabetical
				// order of the displayed text.
				Collections.sort(sortList, new Comparator<Sensor>()
				{

					@Override
					public int compare(final Sensor arg0, final Sensor arg1)
					{
						return arg0.getLabel().compareTo(arg1.getLabel());
					}
				});

				this.viewer.setInput(sortList);

				// No stored sensor, or the placeholder, selects the default radio with the table
				// disabled. Any other stored sensor is preselected in the enabled table; the
				// viewer marks it only if it equals one of the loaded sensors.
				if (this.initialSelectedSensor == null)
				{
					this.chooseSensorButton.setSelection(false);
					this.useDefaultButton.setSelection(true);
					this.viewer.getTable().setEnabled(false);
				}
				else
				{
					// "999" is the id of the placeholder "use default" sensor
					if (!this.initialSelectedSensor.getId().equals("999")) //$NON-NLS-1$
					{
						this.chooseSensorButton.setSelection(true);
						this.useDefaultButton.setSelection(false);
						this.viewer.getTable().setEnabled(true);
						this.viewer
								.setSelection(new StructuredSelection(
										this.initialSelectedSensor));
					}
					else
					{
						this.chooseSensorButton.setSelection(false);
						this.useDefaultButton.setSelection(true);
						this.viewer.getTable().setEnabled(false);
					}

				}
			}
		}
		else
		{
			final Label messageLabel = new Label(content, SWT.WRAP);
			messageLabel.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true));

			messageLabel.setText(Messages.individualSensorMessage);
		}
	}

	/**
	 * initialize the controls of the dialog.
	 */
	private void initializeControls()
	{
		// The column with this fixed id is the combo's fallback selection, used when the map
		// stores no specific label for the device.
		final IDevicesViewColumn defaultColumn = this.idToDeviceViewColumnMap
				.get("com.obmenix.isxc.device.ui.devicelabelcolumn"); //$NON-NLS-1$

		this.chooseIdentityCombo.setSelection(new StructuredSelection(
				defaultColumn));

		if ((this.selectedDeviceList != null)
				&& (!this.selectedDeviceList.isEmpty()))
		{
			// The checkbox reflects whether the map already holds a specific label entry for the
			// first device. The label id read separately from the underlying map then replaces the
			// fallback column, but only when it names a known column.
			this.showIdentityLabelsButton.setSelection(
					this.customMap.getSpecificLabels().get(
							this.selectedDeviceList.get(0)) != null);
			// Set the selected label definition if any is defined.
			final String labelId = this.customMap.getMap().getSpecificLabel(
					this.selectedDeviceList.get(0));
			if (labelId != null)
			{
				final IDevicesViewColumn iDevicesViewColumn = this.idToDeviceViewColumnMap
						.get(labelId);
				if (iDevicesViewColumn != null)
				{
					this.chooseIdentityCombo
							.setSelection(new StructuredSelection(
									iDevicesViewColumn));
				}
			}
		}
		// Runs last so the combo's enabled state matches the restored checkbox, because setting
		// the selection programmatically does not fire the checkbox listener.
		this.chooseIdentityCombo.getCombo().setEnabled(
				this.showIdentityLabelsButton.getSelection());

	}

	@Override
	protected void okPressed()
	{
		ProgressMonitorDialog dialog;
		dialog = new ProgressMonitorDialog(this.parent.getShell());
		final IRunnableWithProgress runnable = new IRunnableWithProgress()
		{

			@Override
			public void run(final IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException
			{
				// applyMapSettings reads widget state, so the forked runnable wraps it in a UIJob
				// that runs it on the display thread instead of calling it directly.
				final UIJob job = new UIJob(Display.getDefault(),
						Messages.applyingSensorSettingsData)
				{
					@Override
					public IStatus runInUIThread(final IProgressMonitor monitor)
					{
						monitor.beginTask(Messages.applyingSensorSettingsData,
								IProgressMonitor.UNKNOWN);

						MapSensorSettingsDialog.this
								.applyMapSettings(MapSensorSettingsDialog.this.customMap);

						monitor.done();

						return null;
					}
				};

				job.run(monitor);

			}

		};
		try
		{
			dialog.run(true, false, runnable);
		}
		catch (InvocationTargetException | InterruptedException e)
		{

		}

		// Sets the OK return code and closes the dialog.
		super.okPressed();
	}

	private void applyMapSettings(final ICustomMapObservable changeMap)
	{
		final IMapService mapService = (IMapService) PlatformUI.getWorkbench()
				.getService(IMapService.class);
		final ICustomMapCommandFactory commandFactory = mapService.getCommandFactory();
		Command sensorCommand = null;
		String labelProvider = null;
		// Example: a checked box with a column selected gives that column's id, and an unchecked
		// box gives null. Either value is passed to the factory together with every selected
		// device id.
		if (this.showIdentityLabelsButton.getSelection())
		{
			labelProvider = ((IDevicesViewColumn) ((StructuredSelection) this.chooseIdentityCombo
					.getSelection()).getFirstElement()).getColumnId();
		}
		final Command labelCommand = commandFactory.changeSpecificLabelSettings(changeMap,
				this.selectedDeviceList, labelProvider);

		// A sensor command is built only for exactly one known device; in every other case
		// sensorCommand stays null.
		if ((this.selectedDeviceList != null)
				&& (this.selectedDeviceList.size() == 1))
		{
			final Device device = this.deviceService.getDevice(this.selectedDeviceList
					.get(0));
			if (device != null)
			{
				sensorCommand = commandFactory.changeIndividualSensor(
						changeMap, device, this.getSelectedSensor());
			}

		}
		// Both commands go through the map view's command stack, so they become part of its undo
		// history. If that view is not open on the active page, nothing is applied.
		final MapEditorView mapView = (MapEditorView) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.findView("com.obmenix.isxc.maps.ui.mapview"); //$NON-NLS-1$
		if (mapView != null)
		{
			final CommandStack commandStack = (CommandStack) mapView
					.getAdapter(CommandStack.class);
			commandStack.execute(labelCommand);
			commandStack.execute(sensorCommand);
		}
	}

	/**
	 * A specific choice returns the first selected table row, which is null if no row is selected.
	 * Otherwise, including when the radio buttons were never built, a virtual device yields its
	 * first sensor and any other device yields null. Example: a single virtual device sets
	 * showConfigMessage, so useDefaultButton is null and the device's first sensor is returned.
	 */
	private Sensor getSelectedSensor()
	{
		this.selectedSensor = null;
		// Reads the first id, so it needs a non-empty selection; applyMapSettings calls it only
		// when exactly one id is selected.
		final Device device = this.deviceService.getDevice(this.selectedDeviceList.get(0));
		if ((this.useDefaultButton != null)
				&& (!this.useDefaultButton.getSelection()))
		{
			this.selectedSensor = (Sensor) ((StructuredSelection) this.viewer
					.getSelection()).getFirstElement();
		}
		else
		{
			if (this.deviceHelperService.isVirtualDevice(device))
			{
				this.selectedSensor = this.sensorService.getSensors(device).iterator()
						.next();
			}
		}

		return this.selectedSensor;
	}
}
