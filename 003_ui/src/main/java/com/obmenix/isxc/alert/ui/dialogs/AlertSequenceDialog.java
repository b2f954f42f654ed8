/*
 * Lets the user create or edit one alert sequence for a bot: a name, a delay, an interval and
 * repeat count, three capture choices and an ordered list of alert actions. The constructor takes
 * the schedule to edit or makes a blank one, createDialogArea builds three groups from its values,
 * and okPressed reads the widgets back into a new AlertProfileSchedule that replaces the old one
 * in the caller's list. The action table's input is a working list built from the schedule's
 * action ids. Add, remove, view and test all act on that list and its selected row, and the
 * schedule's own id list is rewritten only when OK is pressed.
 */
package com.obmenix.isxc.alert.ui.dialogs;

import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.parser.datatype.VaridType;
import com.netbotz.parser.variable.AlertProfileSchedule;
import com.netbotz.parser.variable.NbAlertAction;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class AlertSequenceDialog extends TitleAreaDialog {

	private Text sequenceNameText;
	private Spinner delaySpinner;
	private Spinner intervalSpinner;
	private Spinner repeatSpinner;
	private Button repeatUntilNormalButton;
	private Combo captureGraphs;
	private Combo capturePics;
	private Combo captureMaps;
	private TableViewer actionsViewer;
	
	/**
	 * Fetched from the workbench in the constructor; it supplies the bot's action lists, decides
	 * which actions are supported and runs a test of one action.
	 */
	private final IAlertActionsService alertActionsService;
	/**
	 * The schedule being edited, or a blank one for a new sequence; okPressed refills its action
	 * id list and removes it from scheduleList.
	 */
	private final AlertProfileSchedule profileSchedule;
	private final Bot bot;
	/**
	 * Loaded once in createActionsGroup; the add button offers every entry from both lists that is
	 * not already chosen.
	 */
	private List<NbAlertAction> botActions;
	private List<NbAlertAction> unsupportedActions;
	
	/**
	 * The caller's list of schedules; it changes only in okPressed, so cancelling leaves it as it
	 * was.
	 */
	private final List<AlertProfileSchedule> scheduleList;
	/**
	 * Chooses between the add and edit titles.
	 */
	private boolean isNew;
	
	public AlertSequenceDialog(Shell parentShell, AlertProfileSchedule profileSchedule, List<AlertProfileSchedule> profile, Bot bot) {
		super(parentShell);
		setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
		if(profileSchedule == null) {
			// A null schedule means a new sequence: empty label, zero for the three numeric values
			// and an empty, mutable action id list that okPressed can fill.
			this.profileSchedule = new AlertProfileSchedule("", 0, 0, 0, new ArrayList<VaridType>(), "", false);
			isNew = true;
		} else {
			this.profileSchedule = profileSchedule;
			isNew = false;
		}
		this.scheduleList = profile;
		this.bot = bot;
		this.alertActionsService = (IAlertActionsService) PlatformUI.getWorkbench().getService(IAlertActionsService.class);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(isNew ? Messages.addSequenceTitle : Messages.editSequenceTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		// Ties the dialog to its help context so the help button set up below has a topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.alert.ui.AlertSequenceDialogContextId"); //$NON-NLS-1$
		setHelpAvailable(true);
		
		this.setTitle(isNew ? Messages.addSequenceTitle : Messages.editSequenceTitle);
		this.setMessage(Messages.editSequenceMessage);
		
		Composite dialogArea = new Composite(parent, SWT.NONE);
		dialogArea.setLayout(new GridLayout(1, false));
		dialogArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		this.createSequenceGroup(dialogArea);
		this.createCaptureSettingsGroup(dialogArea);
		this.createActionsGroup(dialogArea);
		
		WidgetUtils.addTabHighlighting(parent);
		
		return dialogArea;
	}
	
	private void createSequenceGroup(Composite dialogArea) {
		Group sequenceGroup = new Group(dialogArea, SWT.NONE);
		sequenceGroup.setLayout(new GridLayout(2, false));
		sequenceGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label sequenceNameLabel = new Label(sequenceGroup, SWT.READ_ONLY);
		sequenceNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		sequenceNameLabel.setText(Messages.sequenceName);
		sequenceNameText = new Text(sequenceGroup, SWT.BORDER);
		sequenceNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		sequenceNameText.setText(profileSchedule.getLabel());
		// A new schedule has an empty label, so it starts with the default name; this also keeps
		// OK enabled when the dialog first opens.
		if(sequenceNameText.getText().isEmpty()){
			sequenceNameText.setText(Messages.defaultLabel);
		}
		sequenceNameText.setFocus();
		// The listener is added only after the initial text is set, so it never runs before the
		// button bar exists and getButton cannot return null here. A name that is blank or only
		// spaces shows an error and disables OK.
		sequenceNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if(sequenceNameText.getText().trim().isEmpty()) {
					setErrorMessage(Messages.sequenceNameError);
					getButton(Dialog.OK).setEnabled(false);
				} else {
					setErrorMessage(null);
					getButton(Dialog.OK).setEnabled(true);
				}
			}
		});
		
		Label delayLabel = new Label(sequenceGroup, SWT.READ_ONLY);
		delayLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		delayLabel.setText(Messages.delayLabel);
		delaySpinner = new Spinner(sequenceGroup, SWT.BORDER);
		delaySpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// The stored start is in seconds but is shown in whole minutes from 0 to 1440, step 1,
		// page 10. Integer division drops the remainder: 150 seconds shows as 2 and is saved back
		// as 120.
		delaySpinner.setValues(profileSchedule.getStart()/60, 0, 1440, 0, 1, 10);
		
		Label intervalLabel = new Label(sequenceGroup, SWT.READ_ONLY);
		intervalLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		intervalLabel.setText(Messages.intervalLabel);
		intervalSpinner = new Spinner(sequenceGroup, SWT.BORDER);
		intervalSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Same seconds-to-minutes conversion and range as the delay.
		intervalSpinner.setValues(profileSchedule.getPeriod()/60, 0, 1440, 0, 1, 10);
		
		Label repeatLabel = new Label(sequenceGroup, SWT.READ_ONLY);
		repeatLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		repeatLabel.setText(Messages.repeatLabel);
		repeatSpinner = new Spinner(sequenceGroup, SWT.BORDER);
		repeatSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// When the schedule repeats forever, the count shows 0 and is locked. The checkbox below
		// then decides the saved value, and unticking it unlocks the spinner.
		if(profileSchedule.isRepeatsForever()) {
			repeatSpinner.setValues(0, 0, 1440, 0, 1, 10);
			repeatSpinner.setEnabled(false);
		} else {
			repeatSpinner.setValues(profileSchedule.getRepeats(), 0, 1440, 0, 1, 10);
		}
		
		repeatUntilNormalButton = new Button(sequenceGroup, SWT.CHECK);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		repeatUntilNormalButton.setLayoutData(gd);
		repeatUntilNormalButton.setText(Messages.repeatUntilNormal);
		repeatUntilNormalButton.setSelection(profileSchedule.isRepeatsForever());
		
		repeatUntilNormalButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The spinner keeps its value while disabled, so ticking and then unticking the
				// box restores the earlier count.
				repeatSpinner.setEnabled(!repeatUntilNormalButton.getSelection());
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//vacant
			}
		});
	}
	
	private void createCaptureSettingsGroup(Composite dialogArea) {
		Group captureGroup = new Group(dialogArea, SWT.NONE);
		captureGroup.setLayout(new GridLayout(2, false));
		captureGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		captureGroup.setText(Messages.captureGroupName);
		
		Label graphsLabel = new Label(captureGroup, SWT.READ_ONLY);
		graphsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		graphsLabel.setText(Messages.captureGraph);
		captureGraphs = new Combo(captureGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		captureGraphs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		captureGraphs.add(Messages.captureIfRequested);
		captureGraphs.add(Messages.alwaysCapture);
		captureGraphs.add(Messages.neverCapture);
		// The combo index is the stored capture value, so item order must stay: 0 capture if
		// requested, 1 always, 2 never. okPressed saves getSelectionIndex back unchanged.
		captureGraphs.select(profileSchedule.getCaptureGraph());
		
		Label picsLabel = new Label(captureGroup, SWT.READ_ONLY);
		picsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		picsLabel.setText(Messages.capturePictures);
		capturePics = new Combo(captureGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		capturePics.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		capturePics.add(Messages.captureIfRequested);
		capturePics.add(Messages.alwaysCapture);
		capturePics.add(Messages.neverCapture);
		// Same index mapping as the graphs combo.
		capturePics.select(profileSchedule.getCapturePictures());
		
		Label mapsLabel = new Label(captureGroup, SWT.READ_ONLY);
		mapsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		mapsLabel.setText(Messages.captureMaps);
		captureMaps = new Combo(captureGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		captureMaps.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		captureMaps.add(Messages.captureIfRequested);
		captureMaps.add(Messages.alwaysCapture);
		captureMaps.add(Messages.neverCapture);
		// Same index mapping as the graphs combo.
		captureMaps.select(profileSchedule.getCaptureMaps());
	}
	
	private void createActionsGroup(Composite dialogArea) {
		Group actionsGroup = new Group(dialogArea, SWT.NONE);
		actionsGroup.setLayout(new GridLayout(4, false));
		actionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		actionsGroup.setText(Messages.actionGroupName);
		
		actionsViewer = new TableViewer(actionsGroup, SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 4;
		actionsViewer.getTable().setLayoutData(gd);
		actionsViewer.setContentProvider(new ActionsContentProvider());
		actionsViewer.setLabelProvider(new ActionsLabelProvider());
		
		// Both lists are fetched once and kept in fields, because the add button later offers
		// their unchosen entries.
		botActions = alertActionsService.getActionsForBot(bot, null);
		unsupportedActions = alertActionsService.getUnsupportedActionsForBot(bot);
		List<NbAlertAction> profileActionList = new ArrayList<NbAlertAction>(); 
		// Each stored id is matched first in the bot's actions and then in the unsupported ones,
		// keeping the schedule's order. An id found in neither list is dropped here, and so it is
		// also gone from the schedule once OK rebuilds the id list.
		for(Object profileActionId : profileSchedule.getActionIdList()) {
			String actionId = ((VaridType)profileActionId).getStringValue();
			for(NbAlertAction botAction : botActions) {
				if(botAction.getId().equals(actionId)) {
					profileActionList.add(botAction);
					break;
				}
			}
			for(NbAlertAction botAction : unsupportedActions) {
				if(botAction.getId().equals(actionId)) {
					profileActionList.add(botAction);
					break;
				}
			}
		}
		
		// This list, not the schedule, is the working copy: add and remove change it in place and
		// okPressed reads it back.
		actionsViewer.setInput(profileActionList);
		
		Button addActionButton = new Button(actionsGroup, SWT.PUSH);
		addActionButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		addActionButton.setText(Messages.addActionButton);
		addActionButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				@SuppressWarnings("unchecked")
				List<NbAlertAction> chosenActions = (List<NbAlertAction>) actionsViewer.getInput();
				// Only actions not yet in the table are offered, so the chooser cannot add the
				// same action twice.
				List<NbAlertAction> notChosenActions = new ArrayList<NbAlertAction>();
				for(NbAlertAction action : botActions) {
					if(!chosenActions.contains(action)) {
						notChosenActions.add(action);
					}
				}
				for(NbAlertAction action : unsupportedActions) {
					if(!chosenActions.contains(action)) {
						notChosenActions.add(action);
					}
				}
				// The chooser appends its checked actions straight into chosenActions, which is
				// the viewer's input, so a refresh is enough to show them. A cancelled chooser
				// adds nothing.
				ChooseActionsDialog chooseNewActions = new ChooseActionsDialog(Display.getDefault().getActiveShell(), notChosenActions, chosenActions);
				chooseNewActions.open();
				actionsViewer.refresh();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//vacant
			}
		});
		
		final Button removeActionButton = new Button(actionsGroup, SWT.PUSH);
		removeActionButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		removeActionButton.setText(Messages.removeActionButton);
		
		final Button viewActionButton = new Button(actionsGroup, SWT.PUSH);
		viewActionButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		viewActionButton.setText(Messages.viewActionButton);
		viewActionButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected element is shown, and only if it is an action; with no
				// selection nothing opens.
				if(actionsViewer.getSelection() instanceof IStructuredSelection &&
						((IStructuredSelection)actionsViewer.getSelection()).getFirstElement() instanceof NbAlertAction) {
					AlertActionDialog actionDialog = new AlertActionDialog(Display.getCurrent().getActiveShell(), (NbAlertAction)((IStructuredSelection)actionsViewer.getSelection()).getFirstElement(), bot);
					actionDialog.open();
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//vacant	
			}
		});
		
		final Button testActionButton = new Button(actionsGroup, SWT.PUSH);
		testActionButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		testActionButton.setText(Messages.testActions);
		testActionButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(actionsViewer.getSelection() instanceof IStructuredSelection &&
					((IStructuredSelection) actionsViewer.getSelection()).getFirstElement() instanceof NbAlertAction) {
					
					NbAlertAction action = (NbAlertAction)((IStructuredSelection) actionsViewer.getSelection()).getFirstElement();
					
					// The action's display label fills the first placeholder of the confirmation
					// text.
					String message = MessageFormat.format(Messages.confirmTestActionsMessage, new String[] { action.getDisplayLabel() });
					MessageDialog runTestDialog = new MessageDialog(Display.getDefault().getActiveShell(), Messages.testActions, null, message, MessageDialog.QUESTION, new String[] {
							Messages.testButtonLabel,
						    Messages.cancelButtonLabel }, 0);
					// open returns the index of the pressed button, and Test is index 0, so Cancel
					// or any other result skips the test.
					if(runTestDialog.open() == 0) {
						alertActionsService.testAlertAction(bot, action);
					}
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//vacant				
			}
		});
		
		removeActionButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the selected action from the working list; the schedule itself is not
				// touched until OK.
				if(actionsViewer.getSelection() instanceof IStructuredSelection &&
						((IStructuredSelection) actionsViewer.getSelection()).getFirstElement() instanceof NbAlertAction) {
					@SuppressWarnings("unchecked")
					List<NbAlertAction> profileActions = (List<NbAlertAction>) actionsViewer.getInput();
					profileActions.remove((NbAlertAction) ((IStructuredSelection)actionsViewer.getSelection()).getFirstElement());
					actionsViewer.refresh();
				}
				
				// After removal the buttons are reset and then re-enabled only if a row is still
				// selected, which usually leaves all three disabled.
				removeActionButton.setEnabled(false);
				testActionButton.setEnabled(false);
				viewActionButton.setEnabled(false);
				if(actionsViewer.getTable().getSelection() != null && actionsViewer.getTable().getSelection().length > 0) {
					removeActionButton.setEnabled(true);
					testActionButton.setEnabled(true);
					viewActionButton.setEnabled(true);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//vacant
			}
		});
		
		// No row is selected when the dialog opens, so all three row buttons start disabled.
		removeActionButton.setEnabled(false);
		testActionButton.setEnabled(false);
		viewActionButton.setEnabled(false);
		actionsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Every selection change starts from disabled, so clearing the selection leaves no
				// stale enabled button.
				removeActionButton.setEnabled(false);
				testActionButton.setEnabled(false);
				viewActionButton.setEnabled(false);
				if(actionsViewer.getTable().getSelection() != null && actionsViewer.getTable().getSelection().length > 0) {
					NbAlertAction selectedAction = (NbAlertAction)((StructuredSelection)event.getSelection()).getFirstElement();
					// View is enabled only for actions the service reports as supported; remove
					// and test work for any selected action.
					boolean isSupported = alertActionsService.isActionSupported(selectedAction);
					viewActionButton.setEnabled(isSupported);
					removeActionButton.setEnabled(true);
					testActionButton.setEnabled(true);
				}
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void okPressed() {
		// The viewer input is the working list, which holds the table's current actions in display
		// order.
		List<NbAlertAction> actions = (List<NbAlertAction>) actionsViewer.getInput();
		List<VaridType> actionIdList = profileSchedule.getActionIdList();
		// The schedule's own id list is cleared and refilled in place with the ids of the table's
		// actions, then passed to the new schedule.
		actionIdList.clear();
		for(NbAlertAction action : actions) {
			actionIdList.add(new VaridType(action.getId()));
		}
		
		int repeats = 0;
		if(repeatUntilNormalButton.getSelection()) {
			// With the checkbox ticked, the stored repeat count is the fixed value 1000000 instead
			// of the spinner's value.
			repeats = 1000000;
		} else {
			repeats = repeatSpinner.getSelection();
		}
		
		// Minutes are converted back to seconds (a delay of 5 is saved as 300). The schedule text
		// and the default flag come from the old schedule, since this dialog does not edit them.
		AlertProfileSchedule newSchedule = new AlertProfileSchedule(sequenceNameText.getText(), delaySpinner.getSelection() * 60,
				repeats, intervalSpinner.getSelection() * 60, actionIdList, profileSchedule.getSchedule(), profileSchedule.isDefault(),
				captureGraphs.getSelectionIndex(), capturePics.getSelectionIndex(), captureMaps.getSelectionIndex());
		
		// remove matches by equals and is a no-op for a new schedule. For an edited one the
		// replacement is appended, so it moves to the end of the list.
		scheduleList.remove(profileSchedule);
		scheduleList.add(newSchedule);
		
		super.okPressed();
	}
	
	/**
	 * Turns the List input into an array of actions; any other input yields null.
	 */
	private static class ActionsContentProvider implements IStructuredContentProvider {

		@Override
		public void dispose() {
			//vacant
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			//vacant
		}

		@Override
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof List<?>) {
				return ((List<?>)inputElement).toArray(new NbAlertAction[((List<?>)inputElement).size()]);
			}
			
			return null;
		}

		
	}
	
	/**
	 * Shows each action's label with no image; anything that is not an action gets an empty
	 * string.
	 */
	private static class ActionsLabelProvider implements ILabelProvider {

		@Override
		public void addListener(ILabelProviderListener listener) {
			//vacant
		}

		@Override
		public void dispose() {
			//vacant
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			//vacant
		}

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {
			String text = "";
			if(element instanceof NbAlertAction) {
				text = ((NbAlertAction)element).getLabel();
			}
			return text;
		}
		
	}
}
