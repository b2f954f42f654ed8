package com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages;

import com.obmenix.isxc.alert.ui.Messages;
import com.netbotz.parser.datatype.Int32Type;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Custom dialog used to allow the user to configure the state mismatch 
 * threshold.
 */
public class StateMismatchThresholdConfigPage extends BaseThresholdConfigPageDialog {
	/**
	 * Holds the chosen normal state as an index into the sensor's enumerated values.
	 */
	private static final String ALERT_STATE_PARAM = "error";
	private Combo alertStateCombo; // the combo for selecting the normal 
			// state
	
	/**
	 * Creates a new state mismatch threshold dialog 
	 * 
	 * @param parentShell the parent shell, or null if creating a top-level 
	 * shell
	 */
	public StateMismatchThresholdConfigPage(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.stateMismatchThresholdConfig);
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
		// Saves the combo position, which is the index into sensor.getEnum(), or -1 when nothing
		// is selected.
		if(param != null) {
			// the parameter is already on the policy block, set its value
			((Int32Type)param.getSetting()).setValue(
					alertStateCombo.getSelectionIndex());
		} else {
			// add a new parameter to the policy block
			policyBlock.addParameter(ALERT_STATE_PARAM, 
					new Int32Type(alertStateCombo.getSelectionIndex()));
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
		// Two columns: the label and the combo sit on a single row.
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
		
		// create the alert state combo
		Label alertStateLabel = new Label(comp, SWT.READ_ONLY);
		alertStateLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, 
				false));
		alertStateLabel.setText(Messages.normalStateValue); 
		alertStateCombo = new Combo(comp, SWT.DROP_DOWN | SWT.BORDER |
				SWT.READ_ONLY);
		alertStateCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, 
				false));
		// The combo stays empty when there is no sensor or policy block, and the saved index is
		// then -1.
		setOptions(alertStateCombo); // populate the combo box options
		alertStateCombo.setData("name", "normalstatecombo");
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
			// Items must keep getEnum order, since the selection index is the stored value.
			for(int i = 0; i < stringValues.length; i++) {
				combo.add(stringValues[i]);
			}
			
			// select one of the system values if it is already specified
			NbPolicyBlock.Parameter param = policyBlock.getParameter(ALERT_STATE_PARAM);
			// An out-of-range saved index is ignored by Combo.select, which leaves no selection.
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
	 * This method can be used to set the title and message of the single 
	 * threshold dialog.
	 */
	@Override
	void setTitleAndMessage() {
		// set title and message for the config dialog
		setTitle(Messages.stateMismatchThresholdConfig);
		NbSensor sensor = getFirstNbSensor();
		if(sensor != null) {
			// The message is set only when a sensor is present; the title is always set.
			setMessage(Messages.stateMismatchThresholdMessage);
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
		// there is no data that needs validation
		return true;
	}
	
	/**
	 * This returns the default name for the threshold.  It can be overridden 
	 * by child implementations to change the name of the threshold.
	 * 
	 * @return the default name for the threshold
	 */
	@Override
	public String getDefaultThresholdName() {
		return Messages.stateMismatchThreshold;
	}
}
