package com.obmenix.isxc.firmwareupdate.ui.dialogs;

import com.obmenix.isxc.firmwareupdate.ui.Messages;
import com.obmenix.isxc.firmwareupdate.ui.requesters.GetUpdateCheckScheduleRequester;
import com.obmenix.isxc.firmwareupdate.ui.requesters.SetUpdateCheckScheduleRequester;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.util.Host;
import com.obmenix.updateRetrieval.UpdateCheckInterval;
import com.obmenix.updateRetrieval.UpdateCheckSchedule;
import com.ibm.icu.text.DateFormat;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This dialog presents a means for setting the update check schedule for device firmware update.
 */
public class UpdateCheckScheduleDialog extends TitleAreaDialog {

	/** Button id for the close button */
	public static final int CLOSE_BUTTON_ID = 20;
	/** Button id for the apply button */
	private static final int APPLY_BUTTON_ID = 21;
	/** Time format for the next check message */
	protected static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT);
	/** Date format for the next check message */
	protected static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.LONG);
	/** Values for the interval type selector.  Please match the enum to the label */
	protected static final Map<UpdateCheckInterval, String> INTERVAL_VALUES = new LinkedHashMap<UpdateCheckInterval, String>();
	
	static {
        // initialize interval values
		INTERVAL_VALUES.put(UpdateCheckInterval.ONCE, Messages.once);
		// The insertion order of this LinkedHashMap is the order of the recurrence combo, so ONCE
		// stays at index 0, which EnableDisableListener picks as the default. DISABLED has no
		// entry; the check box stands for it.
		INTERVAL_VALUES.put(UpdateCheckInterval.DAILY, Messages.daily);
		INTERVAL_VALUES.put(UpdateCheckInterval.WEEKLY, Messages.weekly);
		INTERVAL_VALUES.put(UpdateCheckInterval.MONTHLY, Messages.monthly);
	}
	
	protected Color disabledBackground;
	protected Color disabledForeground;
	protected Color enabledBackground;
	protected Color enabledForeground;
	
	protected Button isEnabledButton;
	protected DateTime checkDate;
	protected DateTime checkTime;
	protected Combo recurrence;
	protected Label nextCheck;
	protected Composite dialogArea;
	
	/**
	 * SWT constructor for the dialog. 
	 * @param parentShell the required parent shell for the dialog
	 */
	public UpdateCheckScheduleDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(parentShell.getStyle() | SWT.RESIZE);
		// System colors belong to the display and are not disposed here. The enabled colors are
		// captured later from the first DateTime control.
		disabledBackground = parentShell.getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND);
		disabledForeground = parentShell.getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND);
	}

	/**
	 * The default size for this shell.
	 * @return the default size
	 */
	protected Point getInitialSize() {
		return new Point(450, 370);
	}

	/** {@inheritDoc} */
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.scheduleUpdateCheckTitle);
	}
	
	protected Control createDialogArea(final Composite parent) {
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(
	            parent, 
	            "com.obmenix.isxc.firmwareUpdate.ui.UpdateCheckScheduleDialogContextId");
	    
		//-- build the GUI
		setHelpAvailable(true);
		setTitle(Messages.scheduleUpdateCheckTitle);
		setMessage(Messages.scheduleUpdateCheckDesc);
		
		//-- retrieve the current schedule
		final UpdateCheckSchedule schedule = getCheckSchedule();
		
		//-- create the dialog area
		dialogArea = new Composite(parent, SWT.NONE);
		dialogArea.setLayout(new GridLayout(1, false));
		dialogArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		//-- the on/off button
		isEnabledButton = new Button(dialogArea, SWT.CHECK);
		isEnabledButton.setLayoutData(new GridData());
		isEnabledButton.setText(Messages.checkForUpdates);
		isEnabledButton.addSelectionListener(new EnableDisableListener());
		
		//-- create the first group (in one column)
		final Composite subComp = new Composite(dialogArea, SWT.SHADOW_IN);
		subComp.setLayout(new GridLayout(2, false));
		subComp.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
		
		//-- date controls
		final Label dateLabel = new Label(subComp, SWT.NONE);
		dateLabel.setText(Messages.date);
		checkDate = new DateTime(subComp, SWT.BORDER | SWT.DATE | SWT.MEDIUM);
		// Captured before setEnabled ever recolors the control, so the enabled look can be
		// restored exactly.
		enabledBackground = checkDate.getBackground();
		enabledForeground = checkDate.getForeground();
		checkDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		//-- time controls
		final Label timeLabel = new Label(subComp, SWT.NONE);
		timeLabel.setText(Messages.time);
		checkTime = new DateTime(subComp, SWT.BORDER | SWT.TIME | SWT.SHORT);
		checkTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		//-- recurrence control
		final Label recurrenceLabel = new Label(subComp, SWT.NONE);
		recurrenceLabel.setText(Messages.recurrence);
		recurrence = new Combo(subComp, SWT.READ_ONLY | SWT.DROP_DOWN);
		recurrence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		for(final Map.Entry<UpdateCheckInterval, String> interval : INTERVAL_VALUES.entrySet()) {
			recurrence.add(interval.getValue());
			// The label is also the data key, so readDisplay can map the combo text back to its
			// interval.
			recurrence.setData(interval.getValue(), interval.getKey());
		}
		
		//-- the next update check composite
		nextCheck = new Label(dialogArea, SWT.WRAP);
		nextCheck.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
		
		//-- refresh the informative display
		if(schedule != null) {
			updateDisplay(schedule);
		}
		
		return dialogArea;
	}
	
	/** Replaces the default buttons with the apply and close buttons */
	protected void createButtonsForButtonBar(final Composite parent) {
		//-- create the apply button
		final Button applySettingsButton = createButton(parent, APPLY_BUTTON_ID, Messages.apply, true);
		applySettingsButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {}
			public void widgetSelected(final SelectionEvent e) {
				// Read before the button is disabled; the request below runs on the UI thread and
				// blocks until it ends.
				final UpdateCheckSchedule schedule = readDisplay();
				
				//-- disable the apply button for the call
				applySettingsButton.setEnabled(false);
				if(setCheckSchedule(schedule)) {
					// On success setCheckSchedule has replaced the time with the host's next date,
					// so the display shows that rather than what was typed.
					updateDisplay(schedule);
				}
				// Re-enabled whether or not the request succeeded, so a failed apply can be
				// retried.
				applySettingsButton.setEnabled(true);
			}
		});
		
		//-- create the close button
		final Button closeButton = createButton(parent, CLOSE_BUTTON_ID, Messages.close, false);
		closeButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {}
			public void widgetSelected(final SelectionEvent e) {
				// Dialog.buttonPressed takes no action for this custom id, so the dialog is closed
				// here.
				close();
			}
		});
	}
	
	/**
	 * Updates the display based on the value of schedule.
	 * schedule should not be null.
	 * @param schedule not null
	 */
	protected void updateDisplay(final UpdateCheckSchedule schedule) {
		//-- update the values/settings
		if(UpdateCheckInterval.DISABLED.equals(schedule.getInterval())) {
			//-- bump the default date and time by 5 minutes 
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(schedule.getTime());
			// When the service is disabled, the controls show the host's time plus five minutes,
			// e.g. 10:00 becomes 10:05, so switching the check on offers a time just ahead of it.
			calendar.add(Calendar.MINUTE, 5);
			isEnabledButton.setSelection(false);
			setEnabled(checkDate, false);
			setDate(checkDate, calendar.getTime());
			setEnabled(checkTime, false);
			setDate(checkTime, calendar.getTime());
			// -1 clears the selection; EnableDisableListener selects ONCE when the box is ticked
			// again.
			recurrence.select(-1);
			recurrence.setEnabled(false);
			nextCheck.setText(Messages.serviceIsDisabled);
		} else {
			isEnabledButton.setSelection(true);
			setEnabled(checkDate, true);
			setDate(checkDate, schedule.getTime());
			setEnabled(checkTime, true);
			setDate(checkTime, schedule.getTime());
			recurrence.select(recurrence.indexOf(INTERVAL_VALUES.get(schedule.getInterval())));
			recurrence.setEnabled(true);
			nextCheck.setText(getNextCheckMsg(schedule.getTime()));
		}
		nextCheck.redraw();
		// The message text varies in length and wraps, so the area is laid out again.
		dialogArea.layout();
	}
	
	/**
	 * Reads the display.
	 * @return the schedule built from the current selections of the enable button, 
	 * date, time, and recurrence controls.
	 */
	protected UpdateCheckSchedule readDisplay() {
		UpdateCheckSchedule schedule;
		if(isEnabledButton.getSelection()) {
			final Date nextCheck = getDate(checkDate, checkTime);
			// The interval comes back through the displayed text. With the box ticked the combo
			// has a selection, set by updateDisplay or EnableDisableListener.
			final UpdateCheckInterval interval = (UpdateCheckInterval)recurrence.getData(recurrence.getText());
			schedule = new UpdateCheckSchedule(interval, nextCheck);
		} else {
			schedule = new UpdateCheckSchedule();
		}
		return schedule;						
	}
	
	/** Sets the state of the DateTime to enabled or disabled, also changing its colors */
	protected void setEnabled(final DateTime dateTime, final boolean enabled) {
		if(enabled) {
			dateTime.setEnabled(true);
			dateTime.setBackground(enabledBackground);
			dateTime.setForeground(enabledForeground);
		} else {
			dateTime.setEnabled(false);
			dateTime.setBackground(disabledBackground);
			dateTime.setForeground(disabledForeground);
		}
	}
	
	/** Generates the proper message indicating when the next update check will be performed. */
	protected String getNextCheckMsg(final Date check) {
		final String date = DATE_FORMAT.format(check);
		final String time = TIME_FORMAT.format(check);
		return MessageFormat.format(Messages.nextCheck, date, time);
	}
	
	/**
	 * Retrieves the current check schedule being used on the host.
	 * @return the current schedule (null if unable to retrieve it)
	 */
	protected UpdateCheckSchedule getCheckSchedule() {
		UpdateCheckSchedule schedule = null;
		final Host host = ServerConnectionData.getInstance().getHost();
		final GetUpdateCheckScheduleRequester req = new GetUpdateCheckScheduleRequester(host);
		// run() is called directly, so the request completes on the calling thread before
		// isSuccess is read.
		req.run();
		if(req.isSuccess()) {
			schedule = req.getSchedule();
		}
		return schedule;
	}
	
	/**
	 * Sets the current check schedule being used on the host.
	 * @return true if the schedule was properly set, false otherwise
	 */
	protected boolean setCheckSchedule(final UpdateCheckSchedule schedule) {
		boolean success = false;
		final Host host = ServerConnectionData.getInstance().getHost();
		final SetUpdateCheckScheduleRequester req = new SetUpdateCheckScheduleRequester(host, schedule);
		req.run();
		if(req.isSuccess()) {
			success = true;
			//-- apply the results if success (get the date right)
			schedule.setTime(req.getNextDate());
		} else	if(req.isDateInPast()) {
			MessageDialog.openError(getShell(), 
					Messages.scheduleUpdateCheckTitle, 
					Messages.dateIsInThePast);
		} else {
			MessageDialog.openError(getShell(), 
					Messages.scheduleUpdateCheckTitle, 
					Messages.scheduleCheckFailed);			
		}
		return success;
	}
	
	/**
	 * Gets the date from the displayed controls.
	 * @param date the date object
	 * @param time the time object
	 * @return the date represented by date and time
	 */
	public static Date getDate(final DateTime date, final DateTime time) {
		// The calendar starts at the current instant and only fields down to the minute are set,
		// so seconds and milliseconds carry over. For example, choosing 14:30 at 09:12:47.300
		// yields 14:30:47.300.
		final Calendar translator = Calendar.getInstance();
		translator.set(Calendar.YEAR, date.getYear());
		// SWT DateTime and Calendar both count months from 0, so no offset is applied.
		translator.set(Calendar.MONTH, date.getMonth());
		translator.set(Calendar.DAY_OF_MONTH, date.getDay());
		translator.set(Calendar.HOUR_OF_DAY, time.getHours());
		translator.set(Calendar.MINUTE, time.getMinutes());
		return translator.getTime();
	}
	
	/**
	 * Sets the controls in the DateTime control.
	 * @param control 
	 * @param date
	 */
	public static void setDate(final DateTime control, final Date date) {
		final Calendar translator = Calendar.getInstance();
		translator.setTime(date);
		control.setDate(translator.get(Calendar.YEAR), translator.get(Calendar.MONTH), translator.get(Calendar.DAY_OF_MONTH));
		control.setHours(translator.get(Calendar.HOUR_OF_DAY));
		// Seconds are not shown by the SHORT time control and are not set.
		control.setMinutes(translator.get(Calendar.MINUTE));
	}
	
	/** Enabling the use of the selected values on the dialog */
	protected class EnableDisableListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			if(e.getSource() instanceof Button) {
				Button btn = (Button)e.getSource();
				setEnabled(checkDate, btn.getSelection());
				setEnabled(checkTime, btn.getSelection());
				recurrence.setEnabled(btn.getSelection());
				// Nothing is selected after a disabled schedule, so ONCE, the first entry, becomes
				// the default.
				if(recurrence.getSelectionIndex() < 0) {
					recurrence.select(0);
				}
			}
		}
	}

}
