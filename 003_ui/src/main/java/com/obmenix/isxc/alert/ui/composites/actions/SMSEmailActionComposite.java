/*
 * Builds an SWT editor for an SMS/email alert action: a name field, an address tab, an
 * advanced-options tab and a row of severity checkboxes. The constructors run init, which creates
 * every widget and stores them in fields. populateFields later copies an NbAlertAction's
 * parameters and severities into those widgets, and configureActionParams writes the widget state
 * back into an action. The address table is driven by emailAddressList through a content provider,
 * so any code that changes or replaces that list must refresh the viewer or reset its input.
 * Message-body line breaks become commas when saved, and comma-space pairs become line breaks when
 * loaded.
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
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SMSEmailActionComposite extends BaseActionComposite {

	/**
	 * Parameter ids. populateFields compares them with the action class's parameter ids, and
	 * configureActionParams passes them to the base-class setters.
	 */
	private static final String MAX_LEN = "max_len"; //$NON-NLS-1$
	private static final String DUAL_FMT = "dual_fmt"; //$NON-NLS-1$
	private static final String INCERRORNOTIFY = "incerrornotify"; //$NON-NLS-1$
	private static final String MINHDRS = "minhdrs"; //$NON-NLS-1$
	private static final String NORTN = "nortn"; //$NON-NLS-1$
	private static final String SMS_BODY = "sms_body"; //$NON-NLS-1$
	private static final String SMS_SUBJ = "sms_subj"; //$NON-NLS-1$
	private static final String NOTIFY = "notify"; //$NON-NLS-1$
	
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * Separators used to join and split the address string and to encode the body's lines.
	 */
	private static final String COMMA = ","; //$NON-NLS-1$
	private static final String LINE_FEED = "\n"; //$NON-NLS-1$

	/**
	 * Carriage returns are removed before line feeds become commas, so a "\r\n" line ending
	 * produces one comma and no stray carriage return.
	 */
	private static final String CHAR_RETURN = "\r"; //$NON-NLS-1$
	private static final String SPACE = " "; //$NON-NLS-1$

	/**
	 * Shows emailAddressList; its input must be reset whenever that list object is replaced, as
	 * populateFields does.
	 */
	private TableViewer emailAddressViewer;
	private Button infoSeverityButton;
	private Button warningSeverityButton;
	private Button errorSeverityButton;
	private Button criticalSeverityButton;
	private Button failureSeverityButton;
	private Button dontSendReturnToClearButton;
	private Button minimizeHeaderButton;
	private Button includeThresholdAddresses;
	/**
	 * Backing list for the address table. The add and remove handlers change it in place and then
	 * refresh the viewer.
	 */
	private List<String> emailAddressList;
	private Text messageSubjectText;
	private Text messageBodyText;

	private Button htmlAndPlainTextMsgButton;
	private Spinner messageSizeLimit;
	
	/**
	 * Holds the schedule that populateFields loads and configureActionParams reads back.
	 */
	private AdvSchedulingButton advSchedulingButton;
	
	/**
	 * Both constructors let the base class store its arguments first, then build the widgets in
	 * init.
	 */
	public SMSEmailActionComposite(Composite parent, int style, NbAlertActionClass actionClass, List<Bot> botList) {
		super(parent, style, actionClass, botList);
		init();
	}
	
	public SMSEmailActionComposite(Composite parent, int style, NbAlertActionClass actionClass) {
		super(parent, style, actionClass);
		init();
	}
	
	/**
	 * actionText is assigned here but not declared in this class, so it is an inherited field.
	 * Children are added to a one-column grid, so the order of the calls below fixes the vertical
	 * order: name row, tabs, then severities.
	 */
	private void init() {	
		this.setLayoutData(new GridData());
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		this.setLayout(gridLayout);
		
		Composite dialogComp = new Composite(this, SWT.NONE);
		dialogComp.setLayout(new GridLayout(1, false));
		dialogComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Created before addAddressTab, because that method hands this list to the viewer as its
		// input.
		emailAddressList = new ArrayList<String>();
		
		//Action Label
		Composite actionLabelComp = new Composite(dialogComp, SWT.NONE);
		actionLabelComp.setLayout(new GridLayout(2, false));
		actionLabelComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		Label emailActionLabel = new Label(actionLabelComp, SWT.SHADOW_OUT);
		emailActionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		emailActionLabel.setText(Messages.smsEmailActionLabel);
		actionText = new Text(actionLabelComp, SWT.BORDER);
		actionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		//Address and advanced tabs
		TabFolder emailConfigFolder = new TabFolder(dialogComp, SWT.NONE);
		emailConfigFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		addAddressTab(emailConfigFolder);
		addAdvancedTab(emailConfigFolder);
		
		//Build Action Severities Group
		addSeveritiesGroup(dialogComp);
		// Called last, once every child widget exists.
		WidgetUtils.addTabHighlighting(this.getParent());
	}
	
	/**
	 * The address list sits in a two-column grid, with the table on the left and the add and
	 * remove buttons on the right. The threshold checkbox, the subject and body fields, and the
	 * macro help label come below.
	 */
	private void addAddressTab(TabFolder parent) {
		TabItem primaryConfigTab = new TabItem(parent, SWT.NONE);
		primaryConfigTab.setText(Messages.emailTab);
		Composite tabComp = new Composite(parent, SWT.NONE);
		tabComp.setLayout(new GridLayout(1, false));
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		
		Composite emailAddressesComposite = new Composite(tabComp, SWT.NONE);
		emailAddressesComposite.setLayout(new GridLayout(2, false));
		emailAddressesComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		
		emailAddressViewer = new TableViewer(emailAddressesComposite, SWT.BORDER);
		emailAddressViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		//Address list content provider
		emailAddressViewer.setContentProvider(new BotzContentProvider());
		// BotzContentProvider turns this list into the table's rows.
		emailAddressViewer.setInput(emailAddressList);
		
		//Build Appropriate Columns
		setupUsersColumns(emailAddressViewer);
		
		//Add Address and remove Address Buttons
		Composite addRemoveAddressButtonsComp = new Composite(emailAddressesComposite, SWT.NONE);
		addRemoveAddressButtonsComp.setLayout(new GridLayout(1, false));
		addRemoveAddressButtonsComp.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		Button addAddressButton= new Button(addRemoveAddressButtonsComp,SWT.PUSH);
		addAddressButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		addAddressButton.setText(Messages.addAddressText);
		addAddressButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			public void widgetSelected(SelectionEvent e) {
				openAddEmailDialog();
			}
		});
		
		Button removeAddressButton= new Button(addRemoveAddressButtonsComp,SWT.PUSH);
		removeAddressButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		removeAddressButton.setText(Messages.removeAddressText);
		removeAddressButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			public void widgetSelected(SelectionEvent e) {
				// The table is created without SWT.MULTI, so at most one row is selected. With no
				// selection, getFirstElement gives null and ArrayList.remove(null) changes
				// nothing. With duplicates, only the first equal entry is removed.
				if(emailAddressViewer.getSelection() instanceof IStructuredSelection) {
					emailAddressList.remove((String)((IStructuredSelection)emailAddressViewer.getSelection()).getFirstElement());
					emailAddressViewer.refresh();
				}
			}
		});
		
		//Include threshold addresses
		includeThresholdAddresses = new Button(tabComp, SWT.CHECK);
		includeThresholdAddresses.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		includeThresholdAddresses.setText(Messages.includeThresholdSpecificAddr);

		//Message composite
		Composite messagesComp = new Composite(tabComp, SWT.NONE);
		messagesComp.setLayout(new GridLayout(2, false));
		messagesComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		//SMS Label
		Label messageSubjectLabel = new Label(messagesComp, SWT.SHADOW_OUT);
		messageSubjectLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		messageSubjectLabel.setText(Messages.smsMessageSubject);
		messageSubjectText = new Text(messagesComp, SWT.BORDER);
		messageSubjectText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Default subject made of ${...} macros. populateFields overwrites it when the action has
		// an sms_subj parameter.
		messageSubjectText.setText(getDefaultMsgSubject());

		Label messageBodyLabel = new Label(messagesComp, SWT.SHADOW_OUT);
		messageBodyLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		messageBodyLabel.setText(Messages.smsMessageBody);
		messageBodyText = new Text(messagesComp, SWT.WRAP | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// An 80-pixel height hint keeps the multi-line body field tall enough for several lines.
		gd.heightHint = 80;
		messageBodyText.setLayoutData(gd);
		messageBodyText.setText(getDefaultMsgBody());

		Label macrosHelpLabel = new Label(messagesComp, SWT.SHADOW_OUT);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		macrosHelpLabel.setLayoutData(gd);
		macrosHelpLabel.setText(Messages.macroSMSHelpLabel);
		
		primaryConfigTab.setControl(tabComp);
	}
	
	/**
	 * Repeats until the user cancels or gives an address that is non-null, non-empty and accepted
	 * by WidgetUtils.checkEmail. Duplicates are not checked, so the same address can be added
	 * twice.
	 */
	private void openAddEmailDialog() {
		InputDialog getNewAddressDialog = new InputDialog(Display.getDefault().getActiveShell(), Messages.addNewEmailAddressTitle, Messages.addNewEmailAddressMessage, null, null);
		boolean validEmail = false;
		// Cancel returns without touching the list.
		if(getNewAddressDialog.open() == InputDialog.OK){
			if(getNewAddressDialog.getValue() != null && !getNewAddressDialog.getValue().equals(EMPTY_STRING) && WidgetUtils.checkEmail(getNewAddressDialog.getValue())){
				validEmail = true;
			}else{
				validEmail = false;
			}
			if(validEmail) {			
				emailAddressList.add(getNewAddressDialog.getValue());
				emailAddressViewer.refresh();
			} else {
				MessageDialog.openError(this.getShell(), Messages.invalidEmailDialogTitle, Messages.invalidEmailDialogMessage);
				// Each rejected entry shows an error and then calls this method again, which opens
				// a new blank dialog one call level deeper.
				openAddEmailDialog();
			}
		}
	}
	
	private String getDefaultMsgSubject(){
		return "${HOSTNAME}-${SENSORLUID}-${SENSORVAL}-${ALERTTYPE}"; //$NON-NLS-1$
	}
	
	/**
	 * Default body of four macro lines. Saving turns each line break into a comma.
	 */
	private String getDefaultMsgBody() {
		return "${HOSTNAME}-${IP}\n${SENSORLUID}-${SENSORVAL}\n${ALERTSEV}-${ALERTTYPE}\n${DATE} ${TIME}"; //$NON-NLS-1$
	}
	
	/**
	 * Holds the check options, the message-size spinner and the scheduling button. picsComp is
	 * created empty.
	 */
	private void addAdvancedTab(TabFolder parent) {
		TabItem backupConfigTab = new TabItem(parent, SWT.NONE);
		backupConfigTab.setText(Messages.advancedGroupText);
		Composite tabComp = new Composite(parent, SWT.NONE);
		tabComp.setLayout(new GridLayout(1, false));
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		
		Composite centerAdvancedItems = new Composite(tabComp, SWT.NONE);
		centerAdvancedItems.setLayout(new GridLayout(1, false));
		centerAdvancedItems.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		
		Composite picsComp = new Composite(centerAdvancedItems, SWT.NONE);
		picsComp.setLayout(new GridLayout(2, false));
		picsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		dontSendReturnToClearButton = new Button(centerAdvancedItems, SWT.CHECK);
		dontSendReturnToClearButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		dontSendReturnToClearButton.setText(Messages.dontSendReturnToClear);
		
		minimizeHeaderButton = new Button(centerAdvancedItems, SWT.CHECK);
	    minimizeHeaderButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
	    minimizeHeaderButton.setText(Messages.minimizeHeaderUsage);

	    htmlAndPlainTextMsgButton = new Button(centerAdvancedItems, SWT.CHECK);
	    htmlAndPlainTextMsgButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
	    htmlAndPlainTextMsgButton.setText(Messages.sendHtmlAndPlainText);

	    Composite messageLimitComp = new Composite(centerAdvancedItems, SWT.NONE);
		messageLimitComp.setLayout(new GridLayout(2, false));
		messageLimitComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		messageSizeLimit = new Spinner(messageLimitComp, SWT.BORDER | SWT.WRAP);
		messageSizeLimit.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Arguments are selection, minimum, maximum, digits, increment and page increment: it
		// starts at 8192, ranges from 64 to 32768, and steps by 1 or by 64 per page. With
		// SWT.WRAP, stepping past 32768 goes back to 64.
		messageSizeLimit.setValues(8192, 0x40, 0x8000, 0, 1, 0x40);
		Label messageSizeLimitLabel = new Label(messageLimitComp, SWT.SHADOW_OUT);
		messageSizeLimitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		messageSizeLimitLabel.setText(Messages.smsMssageSizeLimit);

		advSchedulingButton = new AdvSchedulingButton(centerAdvancedItems, Messages.advancedAlertActionSchedulingDialog);
		advSchedulingButton.getButton().setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		advSchedulingButton.getButton().setText(Messages.advancedAlertActionScheduling);
		
		backupConfigTab.setControl(tabComp);
	}

	/**
	 * Five grid columns put the five checkboxes on one row. All start checked, so a new action
	 * covers every severity until populateFields clears them.
	 */
	private void addSeveritiesGroup(Composite parent) {
		Group severitiesGroup = new Group(parent, SWT.NONE);
		severitiesGroup.setLayout(new GridLayout(5, false));
		severitiesGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		severitiesGroup.setText(Messages.severitiesGroup);
		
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
	 * The four arrays are parallel and indexed by i, so adding a column needs an entry in each.
	 * Only column 0 exists, and it is chosen as the initial sort column, sorted with SWT.DOWN.
	 */
	private void setupUsersColumns(TableViewer viewer) {

		ColumnLabelProvider clps[] = {new EmailAddressLabelProvider()};
		String[] titles = {			""};
		int[] widths = 		{		300};
		AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] {
				new BotNameLabelSorter()
		};
		

		for (int i = 0; i < clps.length; i++) {
			
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			// Uses the emailAddressViewer field, not the viewer parameter. In this class they are
			// the same object, because init passes that field in.
			TableSortSelectionListener tssl = new TableSortSelectionListener(emailAddressViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
			if (i == 0) tssl.chooseColumnForSorting(); //initial sort column
		}
	}
	
	/**
	 * A List input becomes a String[] of its elements, so every element must be a String: toArray
	 * into a String[] throws ArrayStoreException for anything else. Any other input gives null.
	 */
	private static class BotzContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof List) {
				return ((List<?>)inputElement).toArray(new String[((List<?>)inputElement).size()]);
			}else{
				return null;
			}
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}		
	}
	
	/**
	 * Shows String elements as they are and any other element as empty text.
	 */
	private static class EmailAddressLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			String text = EMPTY_STRING;
			if(element instanceof String) {
				text = (String)element;
			}
			return text;
		}
	}
	
	@Override
	public void populateFields(NbAlertAction emailAction) {
		advSchedulingButton.setSchedule(emailAction.getSchedule());
		actionText.setText(emailAction.getDisplayLabel());
		String value = null;
		for (int i = 0; i < alertActionClass.getParameterSize(); i++ ) {
			NbAlertActionClass.Parameter classParm = alertActionClass.getParameter(i);
			NbAlertAction.Parameter actionParm = emailAction.getParameter(classParm.getId());
			
			if(actionParm != null) {

				if(classParm.getId().equals(NOTIFY)){
					value = actionParm.getSetting().getStringValue();
					// Empty pieces are skipped, so "a@x,,b@y" yields two addresses.
					String[] addresses = value.split(COMMA);
					// The viewer still holds the old list until setInput below. The add and remove
					// handlers read the field, so they follow the new list.
					emailAddressList = new ArrayList<String>();
					for (int j = 0; j < addresses.length; j++) {
						if (!addresses[j].equals(EMPTY_STRING))
						emailAddressList.add(addresses[j]);
					}
					emailAddressViewer.setInput(emailAddressList);
				}
				else if(classParm.getId().equals(SMS_SUBJ)){
					value = actionParm.getSetting().getStringValue();
					messageSubjectText.setText(value);
				}
				else if(classParm.getId().equals(SMS_BODY)){
					value = actionParm.getSetting().getStringValue();
					// Reverses the body encoding for display: "${IP}, ${DATE}" becomes two lines.
					value = value.replace(COMMA + SPACE, LINE_FEED);
					messageBodyText.setText(value);
				}
				else if(classParm.getId().equals(NORTN)){
					// These casts assume the setting is a BoolType; any other type throws
					// ClassCastException.
					dontSendReturnToClearButton.setSelection(((BoolType)actionParm.getSetting()).getValue());
				}
				else if(classParm.getId().equals(MINHDRS)){
					minimizeHeaderButton.setSelection(((BoolType)actionParm.getSetting()).getValue());
				}
				else if(classParm.getId().equals(INCERRORNOTIFY)){
					includeThresholdAddresses.setSelection(((BoolType)actionParm.getSetting()).getValue());
				}
				else if(classParm.getId().equals(DUAL_FMT)){
					htmlAndPlainTextMsgButton.setSelection(((BoolType)actionParm.getSetting()).getValue());
				}
				else if(classParm.getId().equals(MAX_LEN)){
					// Spinner.setSelection clamps values outside the spinner's 64 to 32768 range.
					messageSizeLimit.setSelection(((Int32Type)actionParm.getSetting()).getValue());
				}

			}
		}
		// Clears all five checkboxes and then checks only those the action lists, so an empty
		// severity list leaves every box unchecked.
		infoSeverityButton.setSelection(false);
		warningSeverityButton.setSelection(false);
		errorSeverityButton.setSelection(false);
		criticalSeverityButton.setSelection(false);
		failureSeverityButton.setSelection(false);

		Severity[] severityList = emailAction.getSeverityList();
		for(int i = 0; i < severityList.length; i++){
			Severity sev = severityList[i];
			if(sev == Severity.INFO){
				infoSeverityButton.setSelection(true);
			}else if(sev == Severity.WARN){
				warningSeverityButton.setSelection(true);
			}else if(sev == Severity.ERROR){
				errorSeverityButton.setSelection(true);
			}else if(sev == Severity.CRITICAL){
				criticalSeverityButton.setSelection(true);
			}else if(sev == Severity.FAIL){
				failureSeverityButton.setSelection(true);
			}
		}
	}

	/**
	 * Reads the table items rather than emailAddressList, so addresses come out in the order shown
	 * after sorting. For rows a and b it builds "a,b," and trims the trailing comma to "a,b". With
	 * no rows it returns an empty string.
	 */
	private String getEmailAddrs() {
		StringBuilder addresses = new StringBuilder();
		TableItem[] items = emailAddressViewer.getTable().getItems();
		for (int i = 0; i < items.length; i++) {
			if(items[i].getData() instanceof String){
				addresses.append((String)items[i].getData());
				addresses.append(COMMA);
			}
		}
		String addressString = addresses.toString();
		if(addressString.endsWith(COMMA)) {
			addressString = addressString.substring(0, (addressString.length()-1));
		}
		return addressString;
	}

	/**
	 * "x\r\ny" becomes "x\ny" and then "x,y". A comma typed inside a line cannot be told apart
	 * from a line break afterwards.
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
		//Set the label
		action.setLabel(actionText.getText());
		//Set Parameters
		setStringParameter(action, NOTIFY, getEmailAddrs(), 9);
		setStringParameter(action, SMS_SUBJ, messageSubjectText.getText(), 9);
		setStringListParameter(action, SMS_BODY, getFormattedMessageBody(), 9);
		setIntParameter(action, MAX_LEN, messageSizeLimit.getSelection(), 9);
		setBoolParameter(action, DUAL_FMT, htmlAndPlainTextMsgButton.getSelection(), 9);
		setBoolParameter(action, INCERRORNOTIFY, includeThresholdAddresses.getSelection(), 9);
		setBoolParameter(action,NORTN,dontSendReturnToClearButton.getSelection(),9);
		setBoolParameter(action, MINHDRS, minimizeHeaderButton.getSelection(), 9);
		//Set Sound
		action.setIncludeSound(false);
		//Determine & set Severities
		List<Severity> severityList = new ArrayList<Severity>();
		// Severities are collected in the fixed order INFO, WARN, ERROR, CRITICAL, FAIL, whatever
		// order they were loaded in. With every box unchecked, an empty array is stored.
		if(infoSeverityButton.getSelection()){
			severityList.add(Severity.INFO);
		}
		if(warningSeverityButton.getSelection()){
			severityList.add(Severity.WARN);
		}
		if(errorSeverityButton.getSelection()){
			severityList.add(Severity.ERROR);
		}
		if(criticalSeverityButton.getSelection()){
			severityList.add(Severity.CRITICAL);
		}
		if(failureSeverityButton.getSelection()){
			severityList.add(Severity.FAIL);
		}
		action.setSeverityList(severityList.toArray(new Severity[severityList.size()]));
		
	}
	
	@Override
	public String getActionName() {
		// Same text that configureActionParams stores as the label.
		return actionText.getText();
	}
	
	@Override
	public String getActionClassId() {
		// Fixed id; it does not come from the alertActionClass passed to the constructor.
		return "nbAlertActCls_nbSendSMSEmail"; //$NON-NLS-1$
	}
}
