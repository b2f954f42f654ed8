/*
 * Builds the SWT form for an alert action that sets a switch output to a chosen state when an
 * alert fires, and optionally to another state when it clears, and converts between that form and
 * an NbAlertAction. init lays out the widgets and fetches the device and thresholds services from
 * the workbench. setBotList and populateFields rebuild the port list from the bots' switch
 * sensors. populateFields copies a stored action into the widgets, and configureActionParams
 * writes the widget state back. Port choices are held twice, as display labels in the port combo
 * and as Sensor objects in a parallel list, and the two are matched by label text.
 */
package com.obmenix.isxc.alert.ui.composites.actions;

import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Severity;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.parser.datatype.Int32Type;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SetSwitchOutputStateComposite extends BaseActionComposite {

	/**
	 * Default constructor
	 * 
	 * @param parent
	 *            - the Composite that the dialog is contained in
	 * @param style
	 *            - the style constant to use for the SWT shell or None if not
	 *            being used in a dialog
	 * @param actionClass
	 *            - the class that describes the collection of parameters for
	 *            this action
	 * @param botList
	 *            - the Bots this action may be selected for
	 */
	public SetSwitchOutputStateComposite(Composite parent, int style, NbAlertActionClass actionClass,
			List<Bot> botList) {
		super(parent, style, actionClass, botList);
		init();
	}

	/**
	 * Constructor used when viewing the action from the AlertDefinition
	 * composite
	 * 
	 * @param parent
	 *            - the Composite that the dialog is contained in
	 * @param style
	 *            - the style constant to use for the SWT shell or None if not
	 *            being used in a dialog
	 * @param actionClass
	 *            - the class that describes the collection of parameters for
	 *            this action
	 */
	public SetSwitchOutputStateComposite(Composite parent, int style, NbAlertActionClass actionClass) {
		super(parent, style, actionClass);
		// No bot list is passed here, so the port combo stays empty until setBotList or
		// populateFields rebuilds it.
		init();
	}

	/**
	 * Parameter ids looked up in the action class: the state on alert, the state on clear, and the
	 * switch sensor id stored relative to its bot.
	 */
	private static final String SWITCHVALRTN = "switchvalrtn";
	private static final String SWITCHVAL = "switchval";
	private static final String SWITCHID = "switchid";

	/**
	 * Sensor property read by getSensorLabel for the optional port name; only sensors whose class
	 * path starts with SWITCH_SENSOR_CLASSPATH are offered as ports.
	 */
	private static final String PORT_LABEL = "nbPortLabel";
	private static final String SWITCH_SENSOR_CLASSPATH = "/nbSensor/nbStateSensor/nbSwitch";

	private Button infoSeverityButton;
	private Button warningSeverityButton;
	private Button errorSeverityButton;
	private Button criticalSeverityButton;
	private Button failureSeverityButton;

	private Combo switchStateCombo;
	private Combo switchStateOnClearCombo;
	private Combo switchPortCombo;

	private IAlertThresholdsService thresholdsService;
	private IDeviceService deviceService;

	/**
	 * Switch sensors in the same order their labels were added to switchPortCombo;
	 * initSwitchPortCombo rebuilds it, and it is searched by label when the switch id is loaded or
	 * saved.
	 */
	private ArrayList<Sensor> switchSensorList;

	private AdvSchedulingButton advSchedulingButton;

	/**
	 * Initialize all the service references and widgets
	 */
	private void init() {
		// Both services are fetched before any widget exists because initSwitchPortCombo and
		// getSensorLabel depend on them; this needs a running workbench.
		thresholdsService = PlatformUI.getWorkbench().getService(IAlertThresholdsService.class);
		deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		setLayoutData(new GridData());
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		Composite dialogComp = new Composite(this, SWT.NONE);
		dialogComp.setLayout(new GridLayout(1, false));
		dialogComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite actionLabelComp = new Composite(dialogComp, SWT.NONE);
		actionLabelComp.setLayout(new GridLayout(2, false));
		actionLabelComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

		Label switchActionLabel = new Label(actionLabelComp, SWT.READ_ONLY);
		switchActionLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		switchActionLabel.setText(Messages.setSwitchOutputActionLabel);

		actionText = new Text(actionLabelComp, SWT.BORDER);
		actionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		addSettingsGroup(dialogComp);
		addSeveritiesGroup(dialogComp);

		WidgetUtils.addTabHighlighting(getParent());
	}

	/**
	 * Add the settings' widgets
	 * 
	 * @param parent
	 */
	private void addSettingsGroup(Composite parent) {
		Group advancedGroup = new Group(parent, SWT.NONE);
		advancedGroup.setLayout(new GridLayout(1, false));
		advancedGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		advancedGroup.setText(Messages.switchSettingsGroupText);

		Composite centerAdvancedItems = new Composite(advancedGroup, SWT.NONE);
		centerAdvancedItems.setLayout(new GridLayout(1, false));
		centerAdvancedItems.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Composite settingsComposite = new Composite(centerAdvancedItems, SWT.NONE);
		settingsComposite.setLayout(new GridLayout(2, false));
		settingsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label portLabel = new Label(settingsComposite, SWT.READ_ONLY);
		portLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		portLabel.setText(Messages.switchRelayPort);

		switchPortCombo = new Combo(settingsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		switchPortCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label switchStateLabel = new Label(settingsComposite, SWT.READ_ONLY);
		switchStateLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		switchStateLabel.setText(Messages.switchStateOnAlert);

		switchStateCombo = new Combo(settingsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		switchStateCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		// The item order is the stored encoding: configureActionParams saves the selection index,
		// so 0 means off and 1 means on.
		switchStateCombo.add(Messages.off);
		switchStateCombo.add(Messages.on);
		switchStateCombo.select(0);

		Label newStateOnClearLabel = new Label(settingsComposite, SWT.READ_ONLY);
		newStateOnClearLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		newStateOnClearLabel.setText(Messages.switchStateOnClear);

		switchStateOnClearCombo = new Combo(settingsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		switchStateOnClearCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		switchStateOnClearCombo.add(Messages.off);
		switchStateOnClearCombo.add(Messages.on);
		// The clear-state combo adds a third index, 2 for unchanged; reordering these add calls
		// would change the meaning of every saved action.
		switchStateOnClearCombo.add(Messages.unchanged);
		switchStateOnClearCombo.select(0);

		advSchedulingButton = new AdvSchedulingButton(centerAdvancedItems,
				Messages.advancedAlertActionSchedulingDialog);
		advSchedulingButton.getButton().setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		advSchedulingButton.getButton().setText(Messages.advancedAlertActionScheduling);
	}

	/**
	 * Add the severities' widgets
	 * 
	 * @param parent
	 */
	private void addSeveritiesGroup(Composite parent) {
		Group severitiesGroup = new Group(parent, SWT.NONE);
		severitiesGroup.setLayout(new GridLayout(5, false));
		severitiesGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		severitiesGroup.setText(Messages.severitiesGroup);

		// All severities start checked, so a new action fires for every severity until the user
		// clears some; populateFields overrides this from the stored action.
		infoSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		infoSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		infoSeverityButton.setText(Messages.infoSeverity);
		infoSeverityButton.setSelection(true);

		warningSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		warningSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		warningSeverityButton.setText(Messages.warningSeverity);
		warningSeverityButton.setSelection(true);

		errorSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		errorSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		errorSeverityButton.setText(Messages.errorSeverity);
		errorSeverityButton.setSelection(true);

		criticalSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		criticalSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		criticalSeverityButton.setText(Messages.criticalSeverity);
		criticalSeverityButton.setSelection(true);

		failureSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		failureSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		failureSeverityButton.setText(Messages.failureSeverity);
		failureSeverityButton.setSelection(true);
	}

	/**
	 * Update the list of available output switches
	 */
	@Override
	public void setBotList(List<Bot> bots) {
		// The base class stores the new list first because initSwitchPortCombo iterates botList.
		super.setBotList(bots);
		initSwitchPortCombo();
	}

	private void initSwitchPortCombo() {
		// The combo and the sensor list are rebuilt together so that their entries stay in the
		// same order.
		switchPortCombo.removeAll();
		switchSensorList = new ArrayList<Sensor>();

		for (Bot bot : botList) {
			List<Device> deviceList = deviceService.getChildren(bot);
			Collection<Sensor> allSensors = thresholdsService.getSensors(deviceList);

			// A bot whose sensor collection is null contributes no ports and is skipped.
			if (allSensors != null) {
				for (Sensor sensor : allSensors) {
					// A prefix match also accepts sensor classes whose path continues below
					// nbSwitch.
					if (sensor.getClassPath().startsWith(SWITCH_SENSOR_CLASSPATH)) {
						switchPortCombo.add(getSensorLabel(sensor));
						switchSensorList.add(sensor);
					}
				}
			}
		}

		// Packing the combo and laying out two parent levels lets the combo widen to fit its
		// longest new label.
		switchPortCombo.pack();
		switchPortCombo.getParent().layout();
		switchPortCombo.getParent().getParent().layout();

		// With no switch sensors, a single placeholder item is shown. It matches no sensor label,
		// so configureActionParams then writes no switch id.
		if (switchPortCombo.getItemCount() == 0) {
			switchPortCombo.add(Messages.notAvailable);
		}
		// Index 0 preselects the first switch, or the placeholder, until a stored id picks
		// another.
		switchPortCombo.select(0);
	}

	/**
	 * Fill in the widgets with the configured parameter values
	 * 
	 * @param emailAction
	 *            The previously selected action
	 */
	@Override
	public void populateFields(NbAlertAction emailAction) {
		advSchedulingButton.setSchedule(emailAction.getSchedule());

		actionText.setText(emailAction.getDisplayLabel());

		// The port list is rebuilt before the stored switch id is matched, so the match runs
		// against the current bot list.
		initSwitchPortCombo();

		// Only parameter ids declared by the action class are looked up; an id the stored action
		// lacks leaves its widget at its current selection.
		for (int i = 0; i < alertActionClass.getParameterSize(); i++) {
			NbAlertActionClass.Parameter classParm = alertActionClass.getParameter(i);
			NbAlertAction.Parameter actionParm = emailAction.getParameter(classParm.getId());
			if (actionParm != null) {
				if (classParm.getId().equals(SWITCHVAL)) {
					// The stored integer is used directly as the combo index; SWT ignores an index
					// outside the items present.
					switchStateCombo.select(((Int32Type) actionParm.getSetting()).getValue());
				} else if (classParm.getId().equals(SWITCHVALRTN)) {
					switchStateOnClearCombo.select(((Int32Type) actionParm.getSetting()).getValue());
				} else if (classParm.getId().equals(SWITCHID)) {
					String sensorId = actionParm.getSetting().getStringValue();
					for (Sensor sensor : switchSensorList) {
						// The stored id is relative to its bot, so it is matched as a suffix of
						// the full sensor id, and then that sensor's label is found in the combo.
						// The outer loop does not stop, so when several sensors end with the same
						// id, the last one found stays selected.
						if (sensor.getId().endsWith(sensorId)) {
							for (int j = 0; j < switchPortCombo.getItemCount(); j++) {
								if (switchPortCombo.getItem(j).equals(getSensorLabel(sensor))) {
									switchPortCombo.select(j);
									break;
								}
							}
						}
					}
				}
			}
		}

		// Every box is cleared first, so only the severities in the stored list end up checked; an
		// empty list leaves all five unchecked.
		infoSeverityButton.setSelection(false);
		warningSeverityButton.setSelection(false);
		errorSeverityButton.setSelection(false);
		criticalSeverityButton.setSelection(false);
		failureSeverityButton.setSelection(false);

		Severity[] severityList = emailAction.getSeverityList();
		for (int i = 0; i < severityList.length; i++) {
			Severity sev = severityList[i];
			if (sev == Severity.INFO) {
				infoSeverityButton.setSelection(true);
			} else if (sev == Severity.WARN) {
				warningSeverityButton.setSelection(true);
			} else if (sev == Severity.ERROR) {
				errorSeverityButton.setSelection(true);
			} else if (sev == Severity.CRITICAL) {
				criticalSeverityButton.setSelection(true);
			} else if (sev == Severity.FAIL) {
				failureSeverityButton.setSelection(true);
			}
		}
	}

	/**
	 * Configure the action parameters to match the selected values
	 * 
	 * @param action
	 *            - the action whose parameters are configured
	 */
	@Override
	public void configureActionParams(NbAlertAction action) {
		action.setSchedule(advSchedulingButton.getSchedule());

		action.setLabel(actionText.getText());

		// The selection index is saved as the state value, using the encoding fixed by the combos'
		// add order.
		setIntParameter(action, SWITCHVAL, switchStateCombo.getSelectionIndex(), 3);

		setIntParameter(action, SWITCHVALRTN, switchStateOnClearCombo.getSelectionIndex(), 3);

		// The chosen port is found by comparing labels, so two sensors with identical labels
		// resolve to whichever comes first in the list.
		for (Sensor sensor : switchSensorList) {
			if (!getSensorLabel(sensor).equals(switchPortCombo.getText())) {
				continue;
			}

			// The sensor's pod may be the bot itself or a device under it; in the second case the
			// owning bot is looked up so its id can be stripped.
			Object o = deviceService.getDeviceMap().get(sensor.getPodId());
			if (!(o instanceof Bot)) {
				o = deviceService.getParentBot((Device) o);
			}

			// The stored switch id is relative to its bot
			String sensorId = sensor.getId();
			// Example: with bot id B and sensor id B_switch1, the saved id becomes switch1, which
			// populateFields later matches with endsWith.
			if (sensorId.startsWith(((Device) o).getId())) {
				sensorId = sensorId.replace(((Device) o).getId() + "_", "");
			}

			setStringParameter(action, SWITCHID, sensorId, 3);
			// The loop ends after the first label match, so at most one switch id is written.
			break;
		}

		action.setIncludeSound(false);

		// Severities are collected in a fixed order from info to failure; with none checked, an
		// empty array is saved.
		List<Severity> severityList = new ArrayList<Severity>();
		if (infoSeverityButton.getSelection()) {
			severityList.add(Severity.INFO);
		}
		if (warningSeverityButton.getSelection()) {
			severityList.add(Severity.WARN);
		}
		if (errorSeverityButton.getSelection()) {
			severityList.add(Severity.ERROR);
		}
		if (criticalSeverityButton.getSelection()) {
			severityList.add(Severity.CRITICAL);
		}
		if (failureSeverityButton.getSelection()) {
			severityList.add(Severity.FAIL);
		}

		action.setSeverityList(severityList.toArray(new Severity[severityList.size()]));
	}

	/**
	 * Get the name of the action that will be displayed in the wizard tree
	 * 
	 * @return the name of the action
	 */
	@Override
	public String getActionName() {
		return actionText.getText();
	}

	@Override
	public String getActionClassId() {
		return "nbAlertActCls_nbSetSwitchOut";
	}

	/**
	 * Builds the port combo text, such as "Relay (host - Out 1)" with a port label or "Relay
	 * (host)" without one, taking the host from the device registered under the sensor's pod id.
	 * This text is also the key that populateFields and configureActionParams use to find a
	 * sensor.
	 */
	private String getSensorLabel(Sensor sensor) {
		String portLabel;
		if (sensor.getString(PORT_LABEL) == null) {
			portLabel = "";
		} else {
			portLabel = " - " + sensor.getString(PORT_LABEL);
		}
		Device device = deviceService.getDeviceMap().get(sensor.getPodId());
		return sensor.getLabel() + " (" + DeviceHelper.getHostname(device) + portLabel + ")";
	}
}
