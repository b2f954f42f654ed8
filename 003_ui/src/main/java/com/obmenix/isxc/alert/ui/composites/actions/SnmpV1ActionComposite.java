/*
 * Builds the SWT form for an alert action that sends an SNMP v1 trap, with fields for target host,
 * community string and trap port plus schedule, label and severity settings, and converts between
 * that form and an NbAlertAction. init lays out the widgets. populateFields copies a stored action
 * into them, and configureActionParams writes the widget state back under the TARGET, PORTNUM and
 * COMMUNITY parameter ids. The form holds no device state, so the bot list given to the
 * constructor is only handed to the base class.
 */
package com.obmenix.isxc.alert.ui.composites.actions;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Severity;
import com.netbotz.parser.datatype.Int32Type;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class SnmpV1ActionComposite extends BaseActionComposite {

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
	public SnmpV1ActionComposite(Composite parent, int style, NbAlertActionClass actionClass, List<Bot> botList) {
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
	public SnmpV1ActionComposite(Composite parent, int style, NbAlertActionClass actionClass) {
		super(parent, style, actionClass);
		// This constructor builds the same widgets as the one that takes a bot list, since the
		// form reads no bot list.
		init();
	}

	/**
	 * Parameter ids matched against the action class in populateFields and written by
	 * configureActionParams.
	 */
	private static final String COMMUNITY = "community";
	private static final String PORTNUM = "portnum";
	private static final String TARGET = "target";

	/**
	 * The usual SNMP default community, prefilled for new actions and replaced when a stored
	 * action supplies one.
	 */
	private static final String DEFAULT_COMMUNITY = "public";

	private Button infoSeverityButton;
	private Button warningSeverityButton;
	private Button errorSeverityButton;
	private Button criticalSeverityButton;
	private Button failureSeverityButton;

	private Text hostAddressText;
	private Text communityStringText;

	private Spinner trapPortSpinner;

	private AdvSchedulingButton advSchedulingButton;

	/**
	 * Initialize all the widgets
	 */
	private void init() {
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

		Label emailActionLabel = new Label(actionLabelComp, SWT.READ_ONLY);
		emailActionLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		emailActionLabel.setText(Messages.snmpV1ActionLabel);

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
		advancedGroup.setText(Messages.settingsGroupText);

		Composite centerAdvancedItems = new Composite(advancedGroup, SWT.NONE);
		centerAdvancedItems.setLayout(new GridLayout(1, false));
		// The settings block is centered in the group rather than stretched across it.
		centerAdvancedItems.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));

		Composite settingsComposite = new Composite(centerAdvancedItems, SWT.NONE);
		// Two equal-width columns place each label beside its input.
		settingsComposite.setLayout(new GridLayout(2, true));
		settingsComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));

		Label targetHostAddressLabel = new Label(settingsComposite, SWT.READ_ONLY);
		targetHostAddressLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		targetHostAddressLabel.setText(Messages.snmpV1TargetHost);

		hostAddressText = new Text(settingsComposite, SWT.BORDER);
		// Host text is not checked here; configureActionParams saves whatever was typed, even an
		// empty string.
		hostAddressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label communityStringLabel = new Label(settingsComposite, SWT.READ_ONLY);
		communityStringLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		communityStringLabel.setText(Messages.communityNameString);

		communityStringText = new Text(settingsComposite, SWT.BORDER);
		communityStringText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		communityStringText.setText(DEFAULT_COMMUNITY);

		Label trapPortNumberLabel = new Label(settingsComposite, SWT.READ_ONLY);
		trapPortNumberLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		trapPortNumberLabel.setText(Messages.trapPortString);

		trapPortSpinner = new Spinner(settingsComposite, SWT.BORDER);
		trapPortSpinner.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		// setValues sets selection 162, minimum 1, maximum 65535, no decimal digits, step 1 and
		// page step 100. The spinner therefore starts at the standard SNMP trap port and can only
		// hold a valid port number.
		trapPortSpinner.setValues(162, 1, 65535, 0, 1, 100);

		// The scheduling button sits below the settings grid in the centered column;
		// populateFields sets its schedule and configureActionParams reads it back.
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

		// All five severities start checked, so a new trap action fires for every severity;
		// populateFields overrides them from the stored list.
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
	 * Fill in the widgets with the configured parameter values
	 * 
	 * @param emailAction
	 *            The previously selected action
	 */
	@Override
	public void populateFields(NbAlertAction emailAction) {
		advSchedulingButton.setSchedule(emailAction.getSchedule());

		// The field shows the action's display label, which configureActionParams later saves back
		// as the action's label.
		actionText.setText(emailAction.getDisplayLabel());

		// Only ids declared by the action class are looked up; a missing stored parameter leaves
		// its field at the default, such as community public or port 162.
		for (int i = 0; i < alertActionClass.getParameterSize(); i++) {
			NbAlertActionClass.Parameter classParm = alertActionClass.getParameter(i);
			NbAlertAction.Parameter actionParm = emailAction.getParameter(classParm.getId());
			if (actionParm != null) {
				if (classParm.getId().equals(TARGET)) {
					String value = actionParm.getSetting().getStringValue();
					hostAddressText.setText(value);
				} else if (classParm.getId().equals(PORTNUM)) {
					// The stored port is cast to Int32Type; Spinner adjusts a value outside 1 to
					// 65535 to fit that range.
					trapPortSpinner.setSelection(((Int32Type) actionParm.getSetting()).getValue());
				} else if (classParm.getId().equals(COMMUNITY)) {
					String value = actionParm.getSetting().getStringValue();
					communityStringText.setText(value);
				}
			}
		}

		// Clearing every box first means only the severities in the stored list are checked; an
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

		// All three settings are written on every call, under the same parameter ids that
		// populateFields reads back.
		setStringParameter(action, TARGET, hostAddressText.getText(), 3);

		// The spinner value always lies within 1 to 65535, the range set by setValues.
		setIntParameter(action, PORTNUM, trapPortSpinner.getSelection(), 3);

		setStringParameter(action, COMMUNITY, communityStringText.getText(), 3);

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
		// The wizard tree shows the current label text, which is empty until the user types one or
		// populateFields fills it.
		return actionText.getText();
	}

	@Override
	public String getActionClassId() {
		return "nbAlertActCls_nbSendSNMPV1Trap";
	}

}
