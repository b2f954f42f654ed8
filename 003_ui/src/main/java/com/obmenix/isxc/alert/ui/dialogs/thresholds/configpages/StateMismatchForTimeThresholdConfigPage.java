package com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.datatype.Int32Type;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Custom dialog used to allow the user to configure the state mismatch for 
 * time threshold settings.
 */
public class StateMismatchForTimeThresholdConfigPage extends BaseThresholdConfigPageDialog {
	/**
	 * Key and default for the time allowed in the abnormal state. Only an upper limit applies, so
	 * 0 is accepted.
	 */
	private static final String DURATION = "duration";
	private static final String DEFAULT_DURATION = "30";
	private static final int MAX_TIME_VAL = 7200;
	/**
	 * Holds the chosen normal state as an index into the sensor's enumerated values.
	 */
	private static final String ALERT_STATE_PARAM = "error";
	private Combo alertStateCombo; // the combo for selecting the normal 
			// state
	private Text timeText; // the text box for entering the time allowed in 
			// the abnormal state
	
	/**
	 * Creates a new state mismatch for time threshold dialog 
	 * 
	 * @param parentShell the parent shell, or null if creating a top-level
	 *		  shell 
	 */
	public StateMismatchForTimeThresholdConfigPage(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.stateMismatchForTimeThresholdConfig);
	}
	
	/**
	 * This gets called to add the threshold specific settings to the policy
	 * block for the OK button.
	 * 
	 * @param policyBlock the policy block used for the threshold
	 */
	@Override
	void addThreshSpecifigSettings(NbPolicyBlock policyBlock) {
		// add the state for the event
		NbPolicyBlock.Parameter param = policyBlock.getParameter(ALERT_STATE_PARAM);
		// The stored value is the combo position, which is the index into sensor.getEnum(); it is
		// -1 if nothing is selected, e.g. when the combo was never filled.
		if(param != null) {
			// the parameter is already on the policy block, set its value
			((Int32Type)param.getSetting()).setValue(
					alertStateCombo.getSelectionIndex());
		} else {
			// add a new parameter to the policy block
			policyBlock.addParameter(ALERT_STATE_PARAM, 
					new Int32Type(alertStateCombo.getSelectionIndex()));
		}
		
		// add the time allowed for the event
		param = policyBlock.getParameter(DURATION);
		// Assumes timeText passed isDataValid; otherwise parseInt throws. An existing setting must
		// be an Int32Type.
		if(param != null) {
			// the parameter is already on the policy block, set its value
			((Int32Type)param.getSetting()).setValue(Integer.parseInt(
					timeText.getText()));
		} else {
			// add a new parameter to the policy block
			policyBlock.addParameter(DURATION, new Int32Type(Integer.parseInt(
					timeText.getText())));
		}
	}

	/**
	 * This gets called to populate the Configure '[Threshold]' group with 
	 * threshold specific controls.
	 * 
	 * @param parent the parent composite object
	 */
	@Override
	void createConfigurableValuesControls(Composite parent) {
		// create the container 
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(3, false));
		comp.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
		
		// create the alert state combo
		Label alertStateLabel = new Label(comp, SWT.READ_ONLY);
		alertStateLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, 
				false));
		alertStateLabel.setText(Messages.normalStateValue); 
		alertStateCombo = new Combo(comp, SWT.DROP_DOWN | SWT.BORDER |
				SWT.READ_ONLY);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// Spanning two of the three columns keeps the time text box and its bounds label together
		// on the next row.
		gd.horizontalSpan = 2;
		alertStateCombo.setLayoutData(gd);
		setOptions(alertStateCombo); // populate the combo box options
		alertStateCombo.setData("name", "normalstate4tcombo");
		
		// create the time allowed text box
		Label timeLabel = new Label(comp, SWT.READ_ONLY);
		timeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		timeLabel.setText(Messages.timeAllowedInAbnormalState);
		timeText = new Text(comp, SWT.BORDER | SWT.RIGHT); // right aligned 
				// since the user is editing a number
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		WidgetUtils.setGridDataBoundsForNumbers(gd, 10);
		timeText.setLayoutData(gd);
		setTimeText(timeText); // set the time elapsed text box
		timeText.setData("name", "normalstate4ttext");
		
		// create the bounds label for the time allowed 
		Label timeBoundsLabel = new Label(comp, SWT.READ_ONLY);
		timeBoundsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, 
				false, false));
		timeBoundsLabel.setText(Messages.timeBounds);
		
		// add FocusListeners to allow for tab highlighting
		WidgetUtils.addTabHighlighting(parent);
	}
	
	/**
	 * This method is used to populate the alarm configuration combo box
	 * with the sensor's enumerated values.
	 * 
	 * @param combo The combo being initialized.
	 */
	private void setOptions(Combo combo) {
		NbPolicyBlock policyBlock = getFirstPolicyBlock();
		NbSensor sensor = getFirstNbSensor();
		
		// make sure the policy block and sensor aren't null
		if(sensor != null && policyBlock != null){
			String[] stringValues = sensor.getEnum();
			// The order of items must match getEnum, because the selection index is what gets
			// saved.
			for(int i = 0; i < stringValues.length; i++) {
				combo.add(stringValues[i]);
			}
			
			// select one of the system values if it is already specified
			NbPolicyBlock.Parameter param = policyBlock.getParameter(ALERT_STATE_PARAM);
			// An out-of-range saved index is ignored by Combo.select, which leaves nothing
			// selected.
			if(param != null) {
				// select the combo value specified in the policy block
				combo.select(((Int32Type)param.getSetting()).getNumberValue().
						intValue());
			} else {
				// select the default combo value
				combo.select(0);
			}
		}
	}
	
	/**
	 * Sets the time text box for the sensor's abnormal state limit.
	 * 
	 * @param text the abnormal time elapsed text box
	 */
	private void setTimeText(Text text) {
		NbPolicyBlock policyBlock = getFirstPolicyBlock();
		NbSensor sensor = getFirstNbSensor();
		
		// check the policy block and sensor aren't null
		if(sensor != null && policyBlock != null){
			// set the value
			NbPolicyBlock.Parameter param = policyBlock.getParameter(DURATION);
			Int32Type timeValue = null;
			if(param != null) {
				timeValue = (Int32Type)param.getSetting();
			}
			
			// With no saved duration the default of 30 is shown.
			if(timeValue != null) {
				text.setText(timeValue.getStringValue());
			} else {
				// use the default abnormal state time
				text.setText(DEFAULT_DURATION);
			}
		}
	}
	
	/**
	 * This can be used to set the title and message of the single threshold
	 * dialog.
	 */
	@Override
	void setTitleAndMessage() {
		// set title and message for the config dialog
		setTitle(Messages.stateMismatchForTimeThreshold);
		NbSensor sensor = getFirstNbSensor();
		if(sensor != null) {
			setMessage(Messages.stateMismatchForTimeThresholdMessage);
		}
	}
	
	/**
	 * This checks whether the specified settings for the threshold are valid.
	 * 
	 * @return true if the settings are in an acceptable combination, and 
	 * 		   false otherwise.
	 */
	@Override
	boolean isDataValid() {
		boolean isDataValid = true;

		String regex = "\\b\\d+\\b";
		// matches() requires the whole text to be digits, so empty text, signs and decimals are
		// rejected before parseInt.
		if(timeText.getText().matches(regex)) {
			// check that the integers entered lie within the valid range
			if(isAbove(timeText.getText(), MAX_TIME_VAL)) {
				isDataValid = false;
				MessageDialog.openError(Display.getDefault().getActiveShell(), 
						Messages.invalidData, MessageFormat.format(
						Messages.timeFormatErrorMessage, 
						new String[] {Integer.toString(MAX_TIME_VAL)}));
			}
		} else {
			// either a decimal or characters were entered, either way, it 
			// should be an integer
			isDataValid = false;
			MessageDialog.openError(Display.getDefault().getActiveShell(), 
					Messages.invalidData, MessageFormat.format(
					Messages.timeFormatErrorMessage, 
					new String[] {Integer.toString(MAX_TIME_VAL)}));
		}
		
		return isDataValid;
	}
	
	/**
	 * This returns the default name for the threshold.  It can be overridden 
	 * by child implementations to change the name of the threshold.
	 * 
	 * @return the default name for the threshold
	 */
	@Override
	public String getDefaultThresholdName() {
		return Messages.stateMismatchForTimeThreshold;
	}
}
