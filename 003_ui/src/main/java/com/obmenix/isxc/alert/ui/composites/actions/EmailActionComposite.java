/*
 * Builds and runs an SWT/JFace editor for an email alert action: a name field, a tab folder with
 * an address tab and an advanced-options tab, and a row of severity checkboxes. populateFields
 * copies an NbAlertAction's parameters, flags and severities into the widgets, and
 * configureActionParams writes the widget state back into an action. Addresses live in
 * emailAddressList, which is also the table viewer's input, and are stored on the action as one
 * comma-joined string under "notify". setBotList decides whether the sound checkbox is enabled.
 * Both populateFields and configureActionParams skip the sound flag unless every bot supports
 * audio.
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
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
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

public class EmailActionComposite extends BaseActionComposite {
	
	/**
	 * Used both as the empty table column title and as the fallback label text.
	 */
	private final static String EMPTY_STRING = "";
	/**
	 * Separator used both to split the stored "notify" value and to join addresses when saving.
	 */
	private final static String COMMA = ",";
	
	private TableViewer emailAddressViewer;
	
	private Button infoSeverityButton;
	private Button warningSeverityButton;
	private Button errorSeverityButton;
	private Button criticalSeverityButton;
	private Button failureSeverityButton;
	
	private Button includeGraphButton;
	private Button includeMapsButton;
	private Button dontSendReturnToClearButton;
	private Button minimizeHeaderButton;
	private Button includeThresholdAddresses;
	private AdvSchedulingButton advSchedulingButton;
	private Spinner maxPicsCombo;
	
	/**
	 * Shared list that the table viewer displays; add and remove edit it and then refresh the
	 * viewer.
	 */
	private List<String> emailAddressList;

	private Combo imageFormatCombo;
	
	/**
	 * Set by setBotList; gates the sound checkbox and whether the sound flag is read or written.
	 */
	private boolean allBotsSupportAudio;
	
	private Button includeSoundButton;
	
	public EmailActionComposite(Composite parent, int style, NbAlertActionClass actionClass, List<Bot> botList){
		super(parent, style, actionClass, botList);
		// Widgets are built after the base constructor, so setBotList, which touches
		// includeSoundButton, can only work once init has run.
		init();
	}

	public EmailActionComposite(Composite parent, int style, NbAlertActionClass actionClass){
		super(parent, style, actionClass);
		init();
	}
	
	@Override
	public void setBotList(List<Bot> bots) {
		super.setBotList(bots);
		// Starts true so an empty bot list leaves audio enabled; any single bot below the model
		// threshold turns it off.
		allBotsSupportAudio = true;
		for (Bot bot : this.botList) {
			// Stays 0 when parsing fails, so a model name that is not a number counts as lacking
			// audio support.
			int modelNum = 0;
			String modelName = bot.getModel();
			// After an "NB" prefix match, the first four characters are cut, not just the two of
			// the prefix; names without the prefix are parsed whole, so "500" gives 500.
			if (modelName.startsWith("NB"))
				modelName = modelName.substring(4);
			try {
				modelNum = Integer.parseInt(modelName);
			} catch (Exception e) {
			}
			// For example, a parsed 455 keeps audio allowed, while 320 or an unparsed 0 disables
			// it and stops the loop at the first such bot.
			if (modelNum < 450) {
				allBotsSupportAudio = false;
				break;
			}
		}
		
		// Only toggles enablement; any current check state in the box is left as it was.
		includeSoundButton.setEnabled(allBotsSupportAudio);
	}

	private void init(){
		this.setLayoutData(new GridData());
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		this.setLayout(gridLayout);
		
		// Must exist before addAddressTab, which passes it to the viewer as input.
		emailAddressList = new ArrayList<String>();
		
		//Primary Configuration Inputs
		Composite dialogComp = new Composite(this, SWT.NONE);
		dialogComp.setLayout(new GridLayout(1,false));
		dialogComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		//Email label and action name editor
		Composite actionLabelComp = new Composite(dialogComp, SWT.NONE);
		actionLabelComp.setLayout(new GridLayout(2, false));
		actionLabelComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,true));
		Label emailActionLabel = new Label(actionLabelComp, SWT.READ_ONLY);
		emailActionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		emailActionLabel.setText(Messages.emailActionLabel);
		actionText = new Text(actionLabelComp, SWT.BORDER);
		actionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		TabFolder emailConfigFolder = new TabFolder(dialogComp, SWT.NONE);
		emailConfigFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Tab order follows creation order: addresses first, then advanced options.
		addAddressTab(emailConfigFolder);
		addAdvancedTab(emailConfigFolder);
		//Alert Severities
		addSeveritiesGroup(dialogComp);
		
		dialogComp.layout();
		
		// Applied to the parent so highlighting covers the widgets just added.
		WidgetUtils.addTabHighlighting(this.getParent());
		
	}
	
	private void addAddressTab(TabFolder parent){
		TabItem primaryConfigTab = new TabItem(parent, SWT.NONE);
		primaryConfigTab.setText(Messages.emailTab);
		Composite tabComp = new Composite(parent, SWT.NONE);
		tabComp.setLayout(new GridLayout(2,false));
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		
		// No SWT.MULTI style, so the table allows one selected row at a time, matching the
		// single-element removal below.
		this.emailAddressViewer = new TableViewer(tabComp, SWT.BORDER);
		this.emailAddressViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true));
		
		this.emailAddressViewer.setContentProvider(new EmailContentProvider());
		// The viewer shows this exact list object, so later edits to it appear after refresh.
		this.emailAddressViewer.setInput(this.emailAddressList);
		
		setupUsersColumns(this.emailAddressViewer);
		
		Composite addRemoveAddressButtonsComp = new Composite(tabComp, SWT.NONE);
		addRemoveAddressButtonsComp.setLayout(new GridLayout(1,false));
		addRemoveAddressButtonsComp.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		Button addAddressButton = new Button(addRemoveAddressButtonsComp, SWT.PUSH);
		addAddressButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		addAddressButton.setText(Messages.addAddressText);
		addAddressButton.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {				
				openAddEmailDialog();		
			}			
		});
		
		Button removeAddressButton = new Button(addRemoveAddressButtonsComp, SWT.PUSH);
		removeAddressButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		removeAddressButton.setText(Messages.removeAddressText);
		removeAddressButton.addSelectionListener(new SelectionListener(){
			
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					if(emailAddressViewer.getSelection() instanceof IStructuredSelection){
						// Removes only the first selected element and the first equal string in
						// the list, so duplicates go one at a time; with nothing selected
						// getFirstElement returns null and nothing is removed.
						emailAddressList.remove((String)((IStructuredSelection)emailAddressViewer.getSelection()).getFirstElement());
						emailAddressViewer.refresh();
					}
				}
			
		});
		// Saved under the "incerrornotify" parameter.
		this.includeThresholdAddresses = new Button(tabComp, SWT.CHECK);
		this.includeThresholdAddresses.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true,false));
		this.includeThresholdAddresses.setText(Messages.includeThresholdSpecificAddr);
		primaryConfigTab.setControl(tabComp);
	}

	private void openAddEmailDialog(){
		// No initial value and no validator, so checking happens only after OK is pressed.
		InputDialog getNewAddressDialog = new InputDialog(Display.getDefault().getActiveShell(), Messages.addNewEmailAddressTitle, Messages.addNewEmailAddressMessage, null, null);
		boolean validEmail = false;
		// Cancel ends the flow without changes; only OK proceeds to validation.
		if(getNewAddressDialog.open() == IDialogConstants.OK_ID){
			// An entry is rejected if it is null, empty or fails WidgetUtils.checkEmail;
			// duplicates are not checked and are added as-is.
			if(getNewAddressDialog.getValue() == null || getNewAddressDialog.getValue().equals(EMPTY_STRING) || !WidgetUtils.checkEmail(getNewAddressDialog.getValue()))
				validEmail = false;
			else
				validEmail = true;
			if(validEmail){
				emailAddressList.add(getNewAddressDialog.getValue());
				emailAddressViewer.refresh();
			}
			else{
				MessageDialog.openError(this.getShell(), Messages.invalidEmailDialogTitle, Messages.invalidEmailDialogMessage);
				// Reopens the dialog after the error, recursing until a valid address is entered
				// or the user cancels.
				openAddEmailDialog();
			}
		}
	}
	
	private void addAdvancedTab(TabFolder parent){
		TabItem backupConfigTab = new TabItem(parent, SWT.NONE);
		backupConfigTab.setText(Messages.advancedGroupText);
		Composite tabComp = new Composite(parent, SWT.NONE);
		tabComp.setLayout(new GridLayout(1,false));
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

		Composite centerAdvancedItems = new Composite(tabComp, SWT.NONE);
		centerAdvancedItems.setLayout(new GridLayout(1, false));
		centerAdvancedItems.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		
		Composite picsComp = new Composite(centerAdvancedItems, SWT.NONE);
		picsComp.setLayout(new GridLayout(2,false));
		picsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// Range 0 to 1000 in steps of 1; SWT.WRAP makes stepping past either end jump to the
		// other.
		this.maxPicsCombo = new Spinner(picsComp, SWT.BORDER | SWT.WRAP);
		this.maxPicsCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.maxPicsCombo.setMinimum(0);
		this.maxPicsCombo.setMaximum(1000);
		this.maxPicsCombo.setIncrement(1);
		
		Label maxPicsLabel = new Label(picsComp, SWT.READ_ONLY);
		maxPicsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		maxPicsLabel.setText(Messages.emailMaxCameraPics);
		
		this.includeGraphButton = new Button(centerAdvancedItems, SWT.CHECK);
		this.includeGraphButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		this.includeGraphButton.setText(Messages.emailIncludeGraph);
		
		this.includeMapsButton = new Button(centerAdvancedItems, SWT.CHECK);
		this.includeMapsButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		this.includeMapsButton.setText(Messages.emailIncludeRelatedMaps);

		this.includeSoundButton = new Button(centerAdvancedItems, SWT.CHECK);
		this.includeSoundButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		this.includeSoundButton.setText(Messages.emailIncludeSound);

		
		this.dontSendReturnToClearButton = new Button(centerAdvancedItems, SWT.CHECK);
		this.dontSendReturnToClearButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true,false));
		this.dontSendReturnToClearButton.setText(Messages.dontSendReturnToClear);
		
		this.minimizeHeaderButton = new Button(centerAdvancedItems, SWT.CHECK);
		this.minimizeHeaderButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true,false));
		this.minimizeHeaderButton.setText(Messages.minimizeHeaderUsage);
		
		Composite imagesComp = new Composite(centerAdvancedItems, SWT.NONE);
		imagesComp.setLayout(new GridLayout(2, false));
		imagesComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		this.imageFormatCombo = new Combo(imagesComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.imageFormatCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Placeholder single entry; setupImageFormats replaces the list with the formats from the
		// base class.
		this.imageFormatCombo.add("JPEG Files");
		this.imageFormatCombo.select(0);
		
		Label imageFormatLabel = new Label(imagesComp, SWT.READ_ONLY);
		imageFormatLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		imageFormatLabel.setText(Messages.selectImageFormat);
		
		// Holds the action's schedule; populateFields loads it and configureActionParams reads it
		// back.
		this.advSchedulingButton = new AdvSchedulingButton(centerAdvancedItems, Messages.advancedAlertActionSchedulingDialog);
		this.advSchedulingButton.getButton().setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		this.advSchedulingButton.getButton().setText(Messages.advancedAlertActionScheduling);
		
		backupConfigTab.setControl(tabComp);
	}
	
	private void addSeveritiesGroup(Composite parent){
		Group severitiesGroup = new Group(parent, SWT.NONE);
		// Five columns place all five severity checkboxes on one row.
		severitiesGroup.setLayout(new GridLayout(5, false));
		severitiesGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		severitiesGroup.setText(Messages.severitiesGroup);
		
		this.infoSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		this.infoSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.infoSeverityButton.setText(Messages.infoSeverity);
		// All severities start checked for a new action; populateFields clears them before
		// applying the saved list.
		this.infoSeverityButton.setSelection(true);
		
		this.warningSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		this.warningSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.warningSeverityButton.setText(Messages.warningSeverity);
		this.warningSeverityButton.setSelection(true);
		
		this.errorSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		this.errorSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.errorSeverityButton.setText(Messages.errorSeverity);
		this.errorSeverityButton.setSelection(true);
		
		this.criticalSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		this.criticalSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.criticalSeverityButton.setText(Messages.criticalSeverity);
		this.criticalSeverityButton.setSelection(true);
		
		this.failureSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		this.failureSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.failureSeverityButton.setText(Messages.failureSeverity);
		this.failureSeverityButton.setSelection(true);
	}
	
	private void setupUsersColumns(TableViewer viewer){
		// Parallel arrays, one slot per column; the loop below builds each column from the same
		// index.
		ColumnLabelProvider[] clps = new ColumnLabelProvider[1];
		String[] titles = new String[1];
		int[] widths = new int[1];
		AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[1];
		
		clps[0] = new EmailAddressLabelProvider();
		titles[0] = EMPTY_STRING;
		widths[0] = 300;
		// Name-based sorter applied to the address column.
		sorters[0] = new BotNameLabelSorter(); 
		
		for(int i = 0; i < clps.length; i ++) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			// Attached to the emailAddressViewer field, which is the same viewer passed in here.
			TableSortSelectionListener tssl = new TableSortSelectionListener(
					emailAddressViewer, tvc.getColumn(), sorters[i],
					SWT.DOWN, false);
			// Column 0 becomes the sort column with initial direction SWT.DOWN, so the table shows
			// addresses in sorted order rather than insertion order.
			if (i == 0) {// default sorting
				tssl.chooseColumnForSorting();
			}
		}
	}
	
	
	@Override
	public void populateFields(NbAlertAction emailAction){
		this.advSchedulingButton.setSchedule(emailAction.getSchedule());
		this.actionText.setText(emailAction.getDisplayLabel());
		// isNameEditable comes from the base class and locks the name field when false.
		this.actionText.setEditable(isNameEditable);
		// Walks the action class's parameter definitions; ids that the action lacks are skipped
		// and leave their widgets unchanged.
		for(int i = 0; i < this.alertActionClass.getParameterSize(); i++){
			NbAlertActionClass.Parameter classParm = this.alertActionClass.getParameter(i);
			NbAlertAction.Parameter actionParm = emailAction.getParameter(classParm.getId());
			
			if(actionParm != null){
				if(classParm.getId().equals("notify")){
					String value = actionParm.getSetting().getStringValue();
					// Empty pieces are dropped, so "a@x,,b@x" yields two addresses; a null string
					// value would fail here.
					String[] addresses = value.split(COMMA);
					// A new list replaces the old one and is set as the viewer's input, so later
					// add and remove calls act on it through the field.
					this.emailAddressList = new ArrayList<String>();
					for(int j = 0; j < addresses.length; j++){
						if(!addresses[j].equals(EMPTY_STRING))
							this.emailAddressList.add(addresses[j]);
					}					
					this.emailAddressViewer.setInput(this.emailAddressList);
				}
				else if(classParm.getId().equals("nortn")){
					// The setting is cast to BoolType, so these ids must carry boolean settings.
					this.dontSendReturnToClearButton.setSelection(((BoolType)actionParm.getSetting()).getValue());
				}
				else if(classParm.getId().equals("minhdrs")){
					this.minimizeHeaderButton.setSelection(((BoolType)actionParm.getSetting()).getValue());
				}
				else if(classParm.getId().equals("incerrornotify")){
					this.includeThresholdAddresses.setSelection(((BoolType)actionParm.getSetting()).getValue());
				}
				else if(classParm.getId().equals("picseqexp")){
					// Converts the stored name to a display name; if no combo item matches, the
					// current selection is kept.
					String displayName = actionsService.convertBotzwareNameToImage(actionParm.getSetting().getStringValue());
					for(int j = 0; j < this.imageFormatCombo.getItemCount(); j++){
						if(this.imageFormatCombo.getItem(j).equals(displayName)){
							this.imageFormatCombo.select(j);
							break;
						}
					}
				}
			}
		}
		
		this.maxPicsCombo.setSelection(emailAction.getMaximumPictureCount());
		this.includeGraphButton.setSelection(emailAction.isIncludeGraph());
		this.includeMapsButton.setSelection(emailAction.isIncludeMaps());
		// When any bot lacks audio, the checkbox keeps its state and the saved flag is ignored.
		if (allBotsSupportAudio)
			this.includeSoundButton.setSelection(emailAction.isIncludeSound());
		
		// Cleared first so only severities present in the action's list end up checked.
		this.infoSeverityButton.setSelection(false);
		this.warningSeverityButton.setSelection(false);
		this.errorSeverityButton.setSelection(false);
		this.criticalSeverityButton.setSelection(false);
		this.failureSeverityButton.setSelection(false);
		
		Severity[] severityList = emailAction.getSeverityList();
		for(int i = 0; i < severityList.length; i++){
			Severity sev = severityList[i];
			if(sev == Severity.INFO){
				this.infoSeverityButton.setSelection(true);
			}else if(sev == Severity.WARN){
				this.warningSeverityButton.setSelection(true);
			}else if(sev == Severity.ERROR){
				this.errorSeverityButton.setSelection(true);
			}else if(sev == Severity.CRITICAL){
				this.criticalSeverityButton.setSelection(true);
			}else if(sev == Severity.FAIL){
				this.failureSeverityButton.setSelection(true);
			}
		}
	}
	
	@Override
	public void configureActionParams(NbAlertAction action){
		action.setLabel(this.actionText.getText());
		action.setSchedule(this.advSchedulingButton.getSchedule());
		// Address string comes from the table rows, not from emailAddressList directly.
		setStringParameter(action, "notify", getEmailAddrs(), 5);
		setBoolParameter(action,"incerrornotify",this.includeThresholdAddresses.getSelection(), 5);
		setBoolParameter(action, "nortn", this.dontSendReturnToClearButton.getSelection(), 5);
		setBoolParameter(action, "minhdrs", this.minimizeHeaderButton.getSelection(), 5);
		// The chosen display name is converted back to the stored name, the reverse of the lookup
		// in populateFields.
		setStringParameter(action, "picseqexp", actionsService.convertImageToBotzwareName(this.imageFormatCombo.getText()), 5);
		action.setMaximumPictureCount(this.maxPicsCombo.getSelection());
		action.setIncludeGraph(this.includeGraphButton.getSelection());
		action.setIncludeMaps(this.includeMapsButton.getSelection());
		// Without audio support on every bot, the action's sound flag is left untouched.
		if (allBotsSupportAudio)
			action.setIncludeSound(this.includeSoundButton.getSelection());
		// Built in fixed order INFO, WARN, ERROR, CRITICAL, FAIL; with no box checked an empty
		// array is set.
		List<Severity> severityList = new ArrayList<Severity>();
		if(this.infoSeverityButton.getSelection()){
			severityList.add(Severity.INFO);
		}

		if(this.warningSeverityButton.getSelection()){
			severityList.add(Severity.WARN);
		}

		if(this.errorSeverityButton.getSelection()){
			severityList.add(Severity.ERROR);
		}
		
		if(this.criticalSeverityButton.getSelection()){
			severityList.add(Severity.CRITICAL);
		}
		
		if(this.failureSeverityButton.getSelection()){
			severityList.add(Severity.FAIL);
		}
		action.setSeverityList(severityList.toArray(new Severity[severityList.size()]));
	}

	public String getEmailAddrs(){
		StringBuilder addresses = new StringBuilder();
		// Reads table items, so order follows the viewer's sorting, not the order in which
		// addresses were added.
		TableItem[] items = this.emailAddressViewer.getTable().getItems();
		
		// For example, rows "a@x" and "b@x" build "a@x,b@x,", which the trim below turns into
		// "a@x,b@x"; an empty table returns "".
		for(int i = 0; i < items.length; i++){
			if(items[i].getData() instanceof String)
				addresses.append((String)items[i].getData() + COMMA);
		}
		
		String addressString = addresses.toString();
		if(addressString.endsWith(COMMA)){
			addressString = addressString.substring(0, addressString.length() - 1);
		}
		return addressString;
	}
	
	private static class EmailContentProvider implements
				IStructuredContentProvider{

		@Override
		public Object[] getElements(Object inputElement) {
			// Any input other than a List yields null.
			if(inputElement instanceof List)
				return ((List<?>)inputElement).toArray(new String[((List<?>)inputElement).size()]);
			return null;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
	}
	
	private static class EmailAddressLabelProvider extends ColumnLabelProvider{
		@Override
		public String getText(Object element) {
			String text = EMPTY_STRING;
			// Non-String elements show as an empty label.
			if(element instanceof String){
				text = (String) element;
			}
			
			return text;
		}
	
	}
	
	@Override
	public String getActionName() {
		return this.actionText.getText();
	}
	
	@Override
	public String getActionClassId(){
		// Fixed id of the email alert action class.
		return "nbAlertActCls_nbSendEmail";
	}
	
	@Override
	public void setupImageFormats(){
		// Drops any previous items, including the placeholder added in addAdvancedTab.
		this.imageFormatCombo.removeAll();
		for (String imageType : imageFormats) {
			this.imageFormatCombo.add(imageType);
		}
		// Falls back to the single "JPEG Files" entry when the base class supplies no formats.
		if (imageFormatCombo.getItemCount() == 0) {
			this.imageFormatCombo.add("JPEG Files");
		}
		// Resets the selection to the first item, so this must run before populateFields or the
		// saved format choice is lost.
		this.imageFormatCombo.select(0);
	}

}
