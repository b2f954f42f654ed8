/*
 * Builds an SWT panel for editing an alert profile: a name field, a sortable table of the
 * profile's alert schedules, a maintenance-mode checkbox with date and time pickers, and add,
 * remove and edit buttons that are placed in the parent composite. setProfile copies the profile's
 * schedules into a working list that is the table's input, and the schedule dialog and the remove
 * button change that list in place. getNewProfile builds a new profile from a copy of the loaded
 * one, the current name, the disable-until time in seconds and the working list, or returns null
 * after showing a warning when the date is past or the name is already used. setProfile, setPage
 * and setBot must all be called before the user edits or finishes, because validation reads the
 * page and the duplicate check reads the bot's id.
 */
package com.obmenix.isxc.alert.ui.composites;

import com.obmenix.isxc.alert.model.IAlertProfilesService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.AlertSequenceDialog;
import com.obmenix.isxc.alert.ui.sorters.alertschedule.AbstractAlertScheduleSorter;
import com.obmenix.isxc.alert.ui.sorters.alertschedule.AlertScheduleDelaySorter;
import com.obmenix.isxc.alert.ui.sorters.alertschedule.AlertScheduleIntervalSorter;
import com.obmenix.isxc.alert.ui.sorters.alertschedule.AlertScheduleLabelSorter;
import com.obmenix.isxc.alert.ui.sorters.alertschedule.AlertScheduleRepeatsSorter;
import com.obmenix.isxc.alert.ui.wizards.AlertProfileWizard;
import com.obmenix.isxc.alert.ui.wizards.pages.profiles.AlertProfilePage;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.parser.variable.AlertProfileSchedule;
import com.netbotz.parser.variable.NbAlertProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class AlertProfileComposite extends Composite {

	/**
	 * Key for the name error in the page's error list, so that the modify listener adds and
	 * removes the same entry.
	 */
	private final static String PROFILE_NAME = "PROFILE_NAME";

	private final IAlertProfilesService profileService;
	private NbAlertProfile alertProfile;
	private Bot bot;
	private final boolean isAdminUser;
	/**
	 * Working copy of the profile's schedule list, rebuilt on each setProfile; the table shows it
	 * and the sequence dialog receives it to add or change entries.
	 */
	private List<AlertProfileSchedule> alertSchedules;
	private AlertProfilePage alertProfilePage;
	private static final String EMPTY_STRING = "";

	private final TableViewer profileSequenceViewer;
	private Button editButton;
	private final Button maintModeButton;
	private final DateTime untilDate;
	private final DateTime untilTime;
	private final Text profileNameText;
	private Button addButton;
	private Button removeButton;

	/**
	 * @wbp.parser.constructor
	 */
	public AlertProfileComposite(Composite parent, int style) {
		super(parent, style);

		// Both are read once at construction; the admin flag decides whether the checkbox, add,
		// edit, remove and double-click editing are usable at all.
		profileService = (IAlertProfilesService)PlatformUI.getWorkbench().getService(IAlertProfilesService.class);
		isAdminUser = ServerConnectionData.getInstance().isAdministrator();

		setLayoutData(new GridData());
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		Composite dialogComp = new Composite(this, SWT.NONE);
		dialogComp.setLayout(new GridLayout(1, false));
		dialogComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		Composite profileNameComp = new Composite(dialogComp, SWT.NONE);
		profileNameComp.setLayout(new GridLayout(2, false));
		profileNameComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		profileNameComp.setData("name", "profilenamecomp");

		Label profileLabel = new Label(profileNameComp, SWT.PUSH);
		profileLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		profileLabel.setText(Messages.alertProfileNameLabel);

		profileNameText = new Text(profileNameComp, SWT.BORDER);
		profileNameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
				false));
		profileNameText.setData("name", "profilename");
		profileNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The listener also fires when setProfile fills the field, so it checks the page
				// first; before setPage it does not validate.
				if (AlertProfileComposite.this.alertProfilePage != null) {
					// Trimming means a name such as "   " counts as empty and records the error,
					// while "A" removes it; calculateCanFinish then lets the wizard re-check its
					// buttons.
					if(profileNameText.getText().trim().isEmpty()) {
						AlertProfileComposite.this.alertProfilePage.getErrorList().addError(PROFILE_NAME,
								Messages.profileNameError);
					}
					else {
						AlertProfileComposite.this.alertProfilePage.getErrorList().remove(PROFILE_NAME);
					}
					calculateCanFinish();
				}
			}
		});
		profileSequenceViewer = new TableViewer(dialogComp, SWT.BORDER
				| SWT.FULL_SELECTION);
		profileSequenceViewer.getTable().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		profileSequenceViewer.setContentProvider(new SequenceContentProvider());
		profileSequenceViewer.getTable().setLinesVisible(true);
		profileSequenceViewer.getTable().setHeaderVisible(true);
		profileSequenceViewer.setData("name", "profilesequence");
		setupUsersColumns(profileSequenceViewer);
		profileSequenceViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// Any selection change enables edit and remove for administrators; their
						// handlers check again that the first selected element is a schedule
						// before acting.
						editButton.setEnabled(event.getSelection() != null
								&& isAdminUser);
						removeButton.setEnabled(event.getSelection() != null
								&& isAdminUser);
					}
				});
		profileSequenceViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Double-click works like the edit button, but only for administrators and only
				// when the clicked element is a schedule.
				if (((IStructuredSelection) profileSequenceViewer
						.getSelection()).getFirstElement() instanceof AlertProfileSchedule
						&& isAdminUser) {
					openAlertSequenceDialog((AlertProfileSchedule) ((IStructuredSelection) profileSequenceViewer
							.getSelection()).getFirstElement());
				}
			}
		});

		Composite maintModeComp = new Composite(dialogComp, SWT.NONE);
		maintModeComp.setLayout(new GridLayout(3, false));
		maintModeComp.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true,
				false));

		maintModeButton = new Button(maintModeComp, SWT.CHECK);
		maintModeButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		maintModeButton.setText(Messages.enableMaintenanceMode);
		maintModeButton.setEnabled(isAdminUser);
		maintModeButton.setData("name", "supressnotifications");
		maintModeButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				/* Placeholder for interface method */
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The pickers follow the checkbox, so the date can be changed only while
				// maintenance mode is ticked.
				untilDate.setEnabled(maintModeButton.getSelection()
						&& isAdminUser);
				untilTime.setEnabled(maintModeButton.getSelection()
						&& isAdminUser);
			}
		});

		untilDate = new DateTime(maintModeComp, SWT.DATE);
		untilDate.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		untilDate.setData("name", "suppressdate");

		untilTime = new DateTime(maintModeComp, SWT.TIME);
		untilTime.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		untilTime.setData("name", "suppresstime");
		// The button row goes into the parent rather than into this composite, so it sits below
		// the panel in the parent's layout.
		addButtons(parent);
		WidgetUtils.addTabHighlighting(parent);
	}
	
	/**
	 * Makes the wizard container call canFinish again; it needs setPage to have been called with a
	 * page whose wizard is an AlertProfileWizard.
	 */
	protected void calculateCanFinish() {
		((AlertProfileWizard)alertProfilePage.getWizard()).getContainer().updateButtons();
	}

	public void setBot(final Bot bot) {
		this.bot = bot;
	}

	/**
	 * A null profile is replaced by an empty one with an empty label, so the name field and
	 * getNewProfile always have a profile to work from.
	 */
	public void setProfile(NbAlertProfile alertProfile) {
		if (alertProfile == null) {
			this.alertProfile = new NbAlertProfile();
			this.alertProfile.setLabel(EMPTY_STRING);
		}
		else {
			this.alertProfile = alertProfile;
		}
		initViewer();
		profileNameText.setText(this.alertProfile.getLabel());

		// disableUntil is kept in seconds, so it is multiplied by 1000 to compare with the clock;
		// when it is not in the future, the pickers show the current time instead, for example 0
		// gives an unticked box and the present date.
		long longDate = this.alertProfile.getDisableUntil();
		Calendar maintModeCal = Calendar.getInstance();
		if (longDate * 1000L > maintModeCal.getTimeInMillis()) {
			maintModeCal.setTimeInMillis(longDate * 1000L);
		}

		// The checkbox starts ticked only when the stored time is still in the future.
		maintModeButton.setSelection(longDate * 1000L > Calendar.getInstance()
				.getTimeInMillis());

		untilDate.setEnabled(maintModeButton.getSelection());
		untilDate.setDate(maintModeCal.get(Calendar.YEAR), maintModeCal.get(Calendar.MONTH), maintModeCal.get(Calendar.DAY_OF_MONTH));

		untilTime.setEnabled(maintModeButton.getSelection());
		untilTime.setHours(maintModeCal.get(Calendar.HOUR_OF_DAY));
		untilTime.setMinutes(maintModeCal.get(Calendar.MINUTE));
		untilTime.setSeconds(maintModeCal.get(Calendar.SECOND));
	}

	public void setNameEditable(final boolean isEditable) {
		profileNameText.setEnabled(isEditable);
	}

	/**
	 * Creates one row holding the add, remove and edit buttons in a three-column grid.
	 */
	private void addButtons(Composite parent) {
		Composite buttonsComp = new Composite(parent, SWT.NONE);
		buttonsComp.setLayout(new GridLayout(3, false));
		buttonsComp.setLayoutData(new GridData(SWT.END, SWT.CENTER, true,
				false));
		addButton = new Button(buttonsComp, SWT.PUSH);
		addButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false,
				false));
		addButton.setText(Messages.addButton);
		addButton.setEnabled(isAdminUser);
		addButton.setData("name", "addsequence");
		addButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				/* Placeholder for interface method */
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				openAlertSequenceDialog(null);
			}
		});

		removeButton = new Button(buttonsComp, SWT.PUSH);
		removeButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false,
				false));
		removeButton.setText(Messages.removeSequenceButton);
		// Remove and edit stay disabled until a row is selected.
		removeButton.setEnabled(false);
		removeButton.setData("name", "removesequence");
		removeButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				/* Placeholder for interface method */
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The confirm dialog appears only after the selection is checked to be a schedule;
				// on confirmation the schedule is removed from the working list only, and the
				// loaded profile stays as it was until getNewProfile builds the result.
				if (profileSequenceViewer.getSelection() instanceof IStructuredSelection
						&& ((IStructuredSelection) profileSequenceViewer
								.getSelection()).getFirstElement() instanceof AlertProfileSchedule
						&& MessageDialog.openConfirm(Display.getDefault()
								.getActiveShell(),
								Messages.confirmDeleteSequenceTitle,
								Messages.confirmDeleteSequenceMessage)) {

					alertSchedules
							.remove((AlertProfileSchedule) ((IStructuredSelection) profileSequenceViewer
									.getSelection()).getFirstElement());
					profileSequenceViewer.refresh();
				}
			}
		});

		editButton = new Button(buttonsComp, SWT.PUSH);
		editButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false,
				false));
		editButton.setText(Messages.editButton);
		editButton.setEnabled(false);
		editButton.setData("name", "edit sequence");
		editButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				/* Placeholder for interface method */
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (profileSequenceViewer.getSelection() instanceof IStructuredSelection
						&& ((IStructuredSelection) profileSequenceViewer
								.getSelection()).getFirstElement() instanceof AlertProfileSchedule) {
					openAlertSequenceDialog((AlertProfileSchedule) ((IStructuredSelection) profileSequenceViewer
							.getSelection()).getFirstElement());
				}
			}
		});
	}

	/**
	 * A null schedule makes the dialog add a new one, while a schedule edits that entry; the table
	 * is refreshed after open returns so that changes to the shared list appear.
	 */
	private void openAlertSequenceDialog(
			AlertProfileSchedule alertProfileSchedule) {
		AlertSequenceDialog sequenceDialog = new AlertSequenceDialog(Display
				.getDefault().getActiveShell(), alertProfileSchedule,
				alertSchedules, bot);
		sequenceDialog.open();
		profileSequenceViewer.refresh();
	}

	/**
	 * Copies each schedule by index into a new list, so adding or removing rows changes this list
	 * and not the loaded profile's own schedules.
	 */
	private void initViewer() {
		alertSchedules = new ArrayList<AlertProfileSchedule>();
		for (int i = 0; i < alertProfile.getScheduleSize(); i++) {
			alertSchedules.add(alertProfile.getSchedule(i));
		}
		profileSequenceViewer.setInput(alertSchedules);
	}

	/**
	 * The four arrays run in parallel by column index, so a new column needs an entry in each of
	 * the label provider, title, width and sorter arrays.
	 */
	private void setupUsersColumns(TableViewer viewer) {

		ColumnLabelProvider[] clps = { new SequenceNameLabelProvider(),
				new SequenceStartLabelProvider(),
				new SequenceRepeatsLabelProvider(),
				new SequenceIntervalLabelProvider() };

		String[] titles = { Messages.alertSequenceNameColumn,
				Messages.alertSequenceStartColumn,
				Messages.alertSequenceRepeatsColumn,
				Messages.alertSequenceIntervalColumn };

		int[] widths = { 200, 100, 100, 100 };

		AbstractAlertScheduleSorter[] sorters = {
				new AlertScheduleLabelSorter(), new AlertScheduleDelaySorter(),
				new AlertScheduleRepeatsSorter(),
				new AlertScheduleIntervalSorter() };

		for (int i = 0; i < clps.length; i++) {

			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];

			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);

			// Each column header gets its own sorter listener; only the first column is chosen up
			// front, so the table opens sorted by label.
			TableSortSelectionListener tssl = new TableSortSelectionListener(
					profileSequenceViewer, tvc.getColumn(), sorters[i],
					SWT.DOWN, false);
			if (i == 0) {
				tssl.chooseColumnForSorting();
			}
		}
	}

	public NbAlertProfile getNewProfile() {
		NbAlertProfile newProfile = new NbAlertProfile(alertProfile);
		boolean isDateInPast = false;
		// DateTime months and Calendar months both count from 0, so the picker values are passed
		// to set as they are.
		if (maintModeButton.getSelection()) {
			Calendar date = Calendar.getInstance();
			date.set(untilDate.getYear(), untilDate.getMonth(),
					untilDate.getDay(), untilTime.getHours(),
					untilTime.getMinutes(), untilTime.getSeconds());

			// Milliseconds are divided down to whole seconds, the unit setProfile expects, for
			// example 5999 ms becomes 5.
			newProfile.setDisableUntil(date.getTimeInMillis() / 1000L);

			if (date.getTimeInMillis() < Calendar.getInstance()
					.getTimeInMillis()) {
				isDateInPast = true;
			}
		}
		else {
			// Zero means no maintenance mode, because setProfile ticks the box only for a time
			// after now.
			newProfile.setDisableUntil(0L);
		}
		// A maintenance date in the past shows a warning and makes the result null instead of a
		// profile.
		if (!isDateInPast) {
			newProfile.setLabel(profileNameText.getText());
			newProfile.setDisplayLabel(profileNameText.getText());

			for (AlertProfileSchedule schedule : alertSchedules) {
				newProfile.add(schedule);
			}
		}
		else {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					Messages.profileError, Messages.profileDisableDateInPast);
			newProfile = null;
		}

		// Loads the saved profiles for the current bot's id, so setBot must have been called
		// first.
		Set<NbAlertProfile> existingProfiles = profileService.loadAndGetProfileMap().get(bot.getId());

		// Look through profiles for one with the same name
		boolean duplicateName = false;
		// A profile with the same display label but a different id counts as a duplicate, so
		// saving a profile again under its own name passes this check.
		for (NbAlertProfile profile : existingProfiles) {
			if (newProfile != null
					&& profile.getDisplayLabel().equals(
							newProfile.getDisplayLabel())
					&& !profile
							.getId().equals(newProfile.getId())) {
				duplicateName = true;
				break;
			}
		}

		// A duplicate name shows a warning and discards the result, so the caller gets null for
		// both kinds of error.
		if (newProfile != null && duplicateName) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					Messages.profileError, Messages.profileDuplicateName);
			newProfile = null;
		}

		return newProfile;
	}

	/**
	 * Each label provider returns an empty string for elements that are not schedules.
	 */
	private static class SequenceNameLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = EMPTY_STRING;
			if (element instanceof AlertProfileSchedule) {
				text = ((AlertProfileSchedule) element).getLabel();
			}
			return text;
		}
	}

	private static class SequenceStartLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = EMPTY_STRING;
			if (element instanceof AlertProfileSchedule) {
				// The start delay is stored in seconds and shown in whole minutes; integer
				// division truncates, so 90 shows as 1.
				int start = ((AlertProfileSchedule) element).getStart();
				if (start != 0) {
					start = start / 60;
				}
				text = Integer.toString(start);
			}
			return text;
		}
	}

	private static class SequenceRepeatsLabelProvider extends
			ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = EMPTY_STRING;
			if (element instanceof AlertProfileSchedule) {
				int repeats = ((AlertProfileSchedule) element).getRepeats();
				// 1000000 repeats means the sequence repeats forever
				if (repeats == 1000000) {
					text = Messages.alertSequenceRepeatForever;
				}
				else {
					text = Integer.toString(repeats);
				}
			}
			return text;
		}
	}

	private static class SequenceIntervalLabelProvider extends
			ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = EMPTY_STRING;
			if (element instanceof AlertProfileSchedule) {
				// The period is converted from seconds to whole minutes in the same way, for
				// example 150 shows as 2.
				int interval = ((AlertProfileSchedule) element).getPeriod();
				if (interval != 0) {
					interval = interval / 60;
				}
				text = Integer.toString(interval);
			}
			return text;
		}
	}

	private static class SequenceContentProvider implements
			IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// Turns the list input into a schedule array for the table; any other input yields
			// null.
			if (inputElement instanceof List<?>) {
				return (AlertProfileSchedule[]) ((List<?>) inputElement)
						.toArray(new AlertProfileSchedule[((List<?>) inputElement)
								.size()]);
			}
			return null;
		}

		@Override
		public void dispose() {
			/* Placeholder for interface method */
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			/* Placeholder for interface method */
		}
	}

	/**
	 * Gives the panel the wizard page whose error list the name validation writes to and whose
	 * wizard calculateCanFinish updates.
	 */
	public void setPage(AlertProfilePage newPage) {
		alertProfilePage = newPage;
	}

	/**
	 * The untrimmed check alone would accept a name of only spaces, but the modify listener has
	 * recorded an error for it, so the error-list check still blocks finishing.
	 */
	public boolean canFinish() {
		return !profileNameText.getText().isEmpty() && alertProfilePage.getErrorList().getErrors().isEmpty();
	}
}
