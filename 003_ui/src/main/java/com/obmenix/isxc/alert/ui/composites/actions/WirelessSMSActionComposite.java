/*
 * Builds an SWT/JFace editor panel for an alert action that sends short text messages to a list of
 * destination addresses, and moves values between its widgets and an NbAlertAction. The
 * constructors build the widget tree once through init. populateFields copies an existing action's
 * parameters and severities into the widgets, and configureActionParams writes the widget state
 * back into an action. The address list is shared by the add and remove buttons, the table viewer
 * and populateFields, which replaces it. Line breaks in the message body are stored as commas in
 * the action and turned back into line breaks when loaded.
 */
package com.obmenix.isxc.alert.ui.composites.actions;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.sorters.BotNameLabelSorter;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Severity;
import com.netbotz.parser.datatype.BoolType;
import com.netbotz.parser.datatype.Int32Type;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class WirelessSMSActionComposite extends BaseActionComposite {

	/**
	 * Parameter ids. populateFields compares them with the action class's parameter ids, and
	 * configureActionParams writes under the same ids, so a value is only loaded back if the ids
	 * match.
	 */
	private static final String MAX_LEN = "max_len";
	private static final String INCERRORNOTIFY = "incerrornotify";
	private static final String NORTN = "nortn";
	private static final String SMS_BODY = "sms_body";
	private static final String NOTIFY = "notify";
	private static final String MSG_VALIDITY = "validity_period";
	/**
	 * Delimiters for the stored strings: COMMA separates addresses in the notify value and also
	 * replaces line breaks in the stored message body.
	 */
	private static final String EMPTY_STRING = "";
	private static final String COMMA = ",";
	private static final String LINE_FEED = "\n";
	private static final String CHAR_RETURN = "\r";
	private static final String SPACE = " ";
		
	/**
	 * Shows emailAddressList; getEmailAddrs reads addresses back from this table's items rather
	 * than from the list.
	 */
	private TableViewer emailAddressViewer;
	
	private Button infoSeverityButton;
	private Button warningSeverityButton;
	private Button errorSeverityButton;
	private Button criticalSeverityButton;
	private Button failureSeverityButton;
	
	/**
	 * Its selection is saved as the NORTN boolean parameter.
	 */
	private Button dontSendReturnToClearButton;
	/**
	 * Its selection is saved as the INCERRORNOTIFY boolean parameter.
	 */
	private Button includeThresholdAddresses;
	
	/**
	 * Backing list for the address table. The button listeners read this field when they run, so
	 * they follow the new list after populateFields replaces it and resets the viewer input.
	 */
	private List<String> emailAddressList;
	
	private Text messageBodyText;
	
	/**
	 * Message length limit, kept by the spinner between 1 and 160.
	 */
	private Spinner messageSizeLimit;
	
	/**
	 * The selected index, not the label, is stored as the MSG_VALIDITY integer, so the order of
	 * the added entries must stay stable.
	 */
	private Combo messageValidityCombo;
	
	private AdvSchedulingButton advSchedulingButton;
	
	/**
	 * Both constructors finish the base setup before init, because init assigns the inherited
	 * actionText field.
	 */
	public WirelessSMSActionComposite(Composite parent, int style,
			NbAlertActionClass actionClass, List<Bot> botList) {
		super(parent, style, actionClass, botList);
		init();
	}
	
	public WirelessSMSActionComposite(Composite parent, int style,
			NbAlertActionClass actionClass) {
		super(parent, style, actionClass);
		init();
	}
	
	/**
	 * Widgets are added top to bottom: warning label, name row, tab folder with the basic and
	 * advanced tabs, then the severities group under the folder.
	 */
	private void init() {
		setLayoutData(new GridData());
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);
		
		Composite dialogComp = new Composite(this, SWT.NONE);
		dialogComp.setLayout(new GridLayout(1, false));
		dialogComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		
		Label wirelessSMSWarningMessage = new Label(dialogComp, SWT.WRAP | SWT.PUSH);
		wirelessSMSWarningMessage.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		wirelessSMSWarningMessage.setText(Messages.wirelessSMSWarningMessage);		
		
		// Created before addAddressTab, which hands this list to the viewer as its input.
		emailAddressList = new ArrayList<String>();
		
		Composite actionLabelComp = new Composite(dialogComp, SWT.NONE);
		actionLabelComp.setLayout(new GridLayout(2, false));
		actionLabelComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		
		Label emailActionLabel = new Label(actionLabelComp, SWT.PUSH);
		emailActionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		emailActionLabel.setText(Messages.wirelessSMSActionLabel);

		actionText = new Text(actionLabelComp, SWT.BORDER);
		actionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		TabFolder emailConfigFolder = new TabFolder(dialogComp, SWT.NONE);
		emailConfigFolder
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		addAddressTab(emailConfigFolder);
		addAdvancedTab(emailConfigFolder);
		addSeveritiesGroup(dialogComp);
		// Runs last so every tab and control already exists under the parent.
		WidgetUtils.addTabHighlighting(getParent());
	}
	
	/**
	 * Basic tab: address table with add and remove buttons, the threshold-address checkbox, the
	 * message body and a help label for the body macros.
	 */
	private void addAddressTab(TabFolder parent) {
		TabItem primaryConfigTab = new TabItem(parent, SWT.NONE);
		primaryConfigTab.setText(Messages.basicGroupText);
		
		Composite tabComp = new Composite(parent, SWT.NONE);
		tabComp.setLayout(new GridLayout(1, false));
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		
		Composite emailAddressesComposite = new Composite(tabComp, SWT.NONE);
		emailAddressesComposite.setLayout(new GridLayout(2, false));
		emailAddressesComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		
		emailAddressViewer = new TableViewer(emailAddressesComposite, SWT.BORDER);
		emailAddressViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		emailAddressViewer.setContentProvider(new BotzContentProvider());
		emailAddressViewer.setInput(emailAddressList);
		setupUsersColumns(emailAddressViewer);
		
		Composite addRemoveAddressButtonsComp = new Composite(emailAddressesComposite, SWT.NONE);
		addRemoveAddressButtonsComp.setLayout(new GridLayout(1, false));
		addRemoveAddressButtonsComp.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		Button addAddressButton = new Button(addRemoveAddressButtonsComp, SWT.PUSH);
		addAddressButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		addAddressButton.setText(Messages.addAddressText);
		
		addAddressButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Null initial value and null validator, so the dialog accepts any text. After a
				// cancel, JFace's getValue returns null, which the check below skips.
				InputDialog getNewAddressDialog = new InputDialog(Display.getDefault().getActiveShell(), 
						Messages.addDestinationAddressTitle, Messages.addNewDestinationMessage, null, null);
				
				getNewAddressDialog.open();
				// Empty input is ignored, but duplicates and whitespace-only entries are added as
				// typed.
				if (getNewAddressDialog.getValue() != null && !getNewAddressDialog.getValue().equals(EMPTY_STRING)) {
					emailAddressList.add(getNewAddressDialog.getValue());
					emailAddressViewer.refresh();
				}
			}
		});
		
		Button removeAddressButton = new Button(addRemoveAddressButtonsComp, SWT.PUSH);
		removeAddressButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		removeAddressButton.setText(Messages.removeAddressText);
		
		removeAddressButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing selected, getFirstElement is null and List.remove(null) changes
				// nothing. With duplicates, only the first equal entry is removed.
				if (emailAddressViewer.getSelection() instanceof IStructuredSelection) {
					emailAddressList.remove((String)((IStructuredSelection)emailAddressViewer.getSelection()).getFirstElement());
					emailAddressViewer.refresh();
				}
			}
		});
		
		// Unchecked by default; populateFields may set it from the stored action.
		includeThresholdAddresses = new Button(tabComp, SWT.CHECK);
		includeThresholdAddresses.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		includeThresholdAddresses.setText(Messages.includeThresholdSpecificSMSAddr);
		
		Composite messagesComp = new Composite(tabComp, SWT.NONE);
		messagesComp.setLayout(new GridLayout(2, false));
		messagesComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label messageBodyLabel = new Label(messagesComp, SWT.PUSH);
		messageBodyLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		messageBodyLabel.setText(Messages.wirelessSMSMessageBody);
		
		// Multi-line body, pre-filled with the macro template; its line breaks become commas when
		// saved.
		messageBodyText = new Text(messagesComp, SWT.WRAP | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Fixed 80-pixel height hint so the wrapping text area shows several lines.
		gd.heightHint = 80;
		messageBodyText.setLayoutData(gd);
		messageBodyText.setText(getDefaultMsgBody());
		
		Label macrosHelpLabel = new Label(messagesComp, SWT.PUSH);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		macrosHelpLabel.setLayoutData(gd);
		macrosHelpLabel.setText(Messages.macroWirelessSMSHelpLabel);
		primaryConfigTab.setControl(tabComp);
	}

	/**
	 * Four lines of ${...} macro placeholders joined with line feeds; saving turns them into one
	 * comma-separated string.
	 */
	private String getDefaultMsgBody() {
		return "${HOSTNAME}-${IP}" + LINE_FEED +
				"${SENSORLUID}-${SENSORVAL}" + LINE_FEED +
				"${ALERTSEV}-${ALERTTYPE}" + LINE_FEED +
				"${DATE} ${TIME}";
	}
	
	/**
	 * Advanced tab: return-to-clear checkbox, length limit, validity period and the scheduling
	 * button, centred in a two-column grid.
	 */
	private void addAdvancedTab(TabFolder parent) {
		TabItem backupConfigTab = new TabItem(parent, SWT.NONE);
		backupConfigTab.setText(Messages.advancedGroupText);
		
		Composite tabComp = new Composite(parent, SWT.NONE);
		tabComp.setLayout(new GridLayout(1, false));
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

		Composite centerAdvancedItems = new Composite(tabComp, SWT.NONE);
		centerAdvancedItems.setLayout(new GridLayout(2, false));
		centerAdvancedItems.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		
		dontSendReturnToClearButton = new Button(centerAdvancedItems, SWT.NONE | SWT.CHECK);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		dontSendReturnToClearButton.setLayoutData(gd);
		dontSendReturnToClearButton.setText(Messages.dontSendReturnToClear);
		
		Label messageSizeLimitLabel = new Label(centerAdvancedItems, SWT.PUSH);
		messageSizeLimitLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		messageSizeLimitLabel.setText(Messages.wirelessSMSMssageSizeLimit);
		
		messageSizeLimit = new Spinner(centerAdvancedItems, SWT.WRAP | SWT.BORDER);
		messageSizeLimit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// setValues order is selection, minimum, maximum, digits, increment, page increment:
		// starts at 160, range 1 to 160, whole numbers, steps of 1 or 10.
		messageSizeLimit.setValues(160, 1, 160, 0, 1, 10);
		
		Label messageValidityPeriodLabel = new Label(centerAdvancedItems, SWT.PUSH);
		messageValidityPeriodLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		messageValidityPeriodLabel.setText(Messages.wirelessSMSValidityPeriod);
		
		messageValidityCombo = new Combo(centerAdvancedItems, SWT.DROP_DOWN | SWT.READ_ONLY);
		messageValidityCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		messageValidityCombo.add(Messages.wirelessValidityFiveMins);
		messageValidityCombo.add(Messages.wirelessValidityThirtyMins);
		messageValidityCombo.add(Messages.wirelessValidityOneHour);
		messageValidityCombo.add(Messages.wirelessValidityTwelveHours);
		messageValidityCombo.add(Messages.wirelessValidityOneDay);
		messageValidityCombo.add(Messages.wirelessValidityThreeDays);
		// Index 5 is the last of the six entries added above and is the default until
		// populateFields selects another.
		messageValidityCombo.select(5);
		
		// Holds the action schedule; populateFields sets it and configureActionParams reads it
		// back.
		advSchedulingButton = new AdvSchedulingButton(centerAdvancedItems, Messages.advancedAlertActionSchedulingDialog);
		gd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		advSchedulingButton.getButton().setLayoutData(gd);
		advSchedulingButton.getButton().setText(Messages.advancedAlertActionScheduling);
	
		backupConfigTab.setControl(tabComp);
	}
	
	/**
	 * Five checkboxes laid out in a single row by the five-column grid, all checked by default.
	 */
	private void addSeveritiesGroup(Composite parent) {
		Group severitiesGroup = new Group(parent, SWT.NONE);
		severitiesGroup.setLayout(new GridLayout(5, false));
		severitiesGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		severitiesGroup.setText(Messages.severitiesGroup);
		
		infoSeverityButton = new Button(severitiesGroup, SWT.NONE | SWT.CHECK);
		infoSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		infoSeverityButton.setText(Messages.infoSeverity);
		infoSeverityButton.setSelection(true);
		
		warningSeverityButton = new Button(severitiesGroup, SWT.NONE | SWT.CHECK);
		warningSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		warningSeverityButton.setText(Messages.warningSeverity);
		warningSeverityButton.setSelection(true);
		
		errorSeverityButton = new Button(severitiesGroup, SWT.NONE | SWT.CHECK);
		errorSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		errorSeverityButton.setText(Messages.errorSeverity);
		errorSeverityButton.setSelection(true);
		
		criticalSeverityButton = new Button(severitiesGroup, SWT.NONE | SWT.CHECK);
		criticalSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		criticalSeverityButton.setText(Messages.criticalSeverity);
		criticalSeverityButton.setSelection(true);
		
		failureSeverityButton = new Button(severitiesGroup, SWT.NONE | SWT.CHECK);
		failureSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		failureSeverityButton.setText(Messages.failureSeverity);
		failureSeverityButton.setSelection(true);
	}
	
	/**
	 * The label, title, width and sorter arrays are parallel and indexed by the same i, so they
	 * must keep equal lengths. One untitled column, 300 pixels wide.
	 */
	private void setupUsersColumns(TableViewer viewer) {
		ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
				new EmailAddressLabelProvider()};
		String[] titles = new String[] { "" };
		int[] widths = new int[] { 300 };
		AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] {
				new BotNameLabelSorter(), };

		for (int i = 0; i < clps.length; i++) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];

			final TableViewerColumn tvc = new TableViewerColumn(viewer,
					SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			final TableSortSelectionListener tssl = new TableSortSelectionListener(
					emailAddressViewer, tvc.getColumn(), sorters[i], SWT.DOWN,
					false);
			// Only the first column is made the initial sort column, in the SWT.DOWN direction
			// passed above.
			if (i == 0) {
				tssl.chooseColumnForSorting();
			}
		}
	}
	
	@Override
	public void populateFields(NbAlertAction emailAction) {
		advSchedulingButton.setSchedule(emailAction.getSchedule());
		actionText.setText(emailAction.getDisplayLabel());
		
		for (int i = 0; i < alertActionClass.getParameterSize(); i++) {
			NbAlertActionClass.Parameter classParm = alertActionClass
					.getParameter(i);
			NbAlertAction.Parameter actionParm = emailAction.getParameter(classParm
					.getId());

			if (actionParm != null) {
				if (classParm.getId().equals(NOTIFY)) {
					String value = actionParm.getSetting().getStringValue();
					// Empty pieces are dropped: "a@x,,b@y," splits into "a@x", "", "b@y" (split
					// drops the trailing empty), and only "a@x" and "b@y" are kept.
					String[] addresses = value.split(COMMA);
					// A fresh list replaces the old one and becomes the viewer input, so earlier
					// entries are discarded and not merged.
					emailAddressList = new ArrayList<String>();
					for (int j = 0; j < addresses.length; j++) {
						if (!addresses[j].equals(EMPTY_STRING)) {
							emailAddressList.add(addresses[j]);
						}
					}
					emailAddressViewer.setInput(emailAddressList);
				}  else if (classParm.getId().equals(SMS_BODY)) {
					String value = actionParm.getSetting().getStringValue();
					// Reverses the save format only where a comma is followed by a space: "L1, L2"
					// becomes "L1" and "L2" on two lines, while "L1,L2" stays on one line.
					value = value.replace(COMMA + SPACE, LINE_FEED);
					messageBodyText.setText(value);
				} else if (classParm.getId().equals(MSG_VALIDITY)) {
					int selection = ((Int32Type)actionParm.getSetting()).getValue();
					// The stored integer is used directly as a combo index; SWT's Combo.select
					// ignores an out-of-range index and keeps the current choice.
					messageValidityCombo.select(selection);
				} else if (classParm.getId().equals(NORTN)) {
					dontSendReturnToClearButton.setSelection(((BoolType)actionParm.getSetting()).getValue());
				} else if (classParm.getId().equals(INCERRORNOTIFY)) {
					includeThresholdAddresses.setSelection(((BoolType)actionParm.getSetting()).getValue());
				} else if (classParm.getId().equals(MAX_LEN)) {
					messageSizeLimit.setSelection(((Int32Type)actionParm.getSetting()).getValue());
				}

			}
		}

		// All checkboxes are cleared first, so only the severities listed in the action end up
		// checked; an empty list leaves none checked.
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
	 * Supplies the viewer with an array copy of the list input; any other input yields null.
	 */
	private static class BotzContentProvider implements
			IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List<?>) {
				return ((List<String>) inputElement)
						.toArray(new String[((List<String>) inputElement).size()]);
			}
			return null;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Shows a String element as is and anything else as an empty string.
	 */
	private static class EmailAddressLabelProvider extends ColumnLabelProvider {
		public String getText(Object element) {
			String text = EMPTY_STRING;
			if (element instanceof String) {
				text = (String) element;
			}
			return text;
		}
	}
	
	/**
	 * Reads addresses in the table's displayed order, which the sort listener may change, so they
	 * can differ in order from emailAddressList. Items "a" and "b" give "a,b"; an empty table
	 * gives "".
	 */
	private String getEmailAddrs() {
		StringBuilder addresses = new StringBuilder();
		TableItem[] items = emailAddressViewer.getTable().getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() instanceof String) {
				addresses.append((String) items[i].getData());
				addresses.append(COMMA);
			}
		}
		String addressString = addresses.toString();
		// Removes the single trailing comma left by the loop.
		if (addressString.endsWith(COMMA)) {
			addressString = addressString.substring(0, addressString.length() - 1);
		}
		return addressString;
	}
	
	/**
	 * Carriage returns are removed before line feeds become commas, so "L1\r\nL2" gives "L1,L2"
	 * and not an extra comma.
	 */
	private String getFormattedMessageBody() {
		String messageBody = messageBodyText.getText();
		messageBody = messageBody.replace(CHAR_RETURN, EMPTY_STRING);
		messageBody = messageBody.replace(LINE_FEED, COMMA);
		return messageBody;
	}
	
	@Override
	public void configureActionParams(NbAlertAction action) {
		action.setSchedule(advSchedulingButton.getSchedule());
		action.setLabel(actionText.getText());
		setStringParameter(action, NOTIFY, getEmailAddrs(), 7);
		setStringListParameter(action, SMS_BODY, getFormattedMessageBody(), 7);
		setIntParameter(action, MAX_LEN, messageSizeLimit.getSelection(), 7);
		setBoolParameter(action, INCERRORNOTIFY, includeThresholdAddresses.getSelection(), 7);
		setBoolParameter(action, NORTN, dontSendReturnToClearButton.getSelection(), 7);
		setIntParameter(action, MSG_VALIDITY, messageValidityCombo.getSelectionIndex(), 7);
		// Sound is always switched off for this action.
		action.setIncludeSound(false);
		
		// Severities are collected in a fixed order from INFO to FAIL; with no box checked the
		// action gets an empty array.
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

	@Override
	public String getActionName() {
		return actionText.getText();
	}

	@Override
	public String getActionClassId() {
		return "nbAlertActCls_nbSendSMSEmail";
	}

   
}
