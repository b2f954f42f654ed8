/*
 * Dialog page for an alert-state threshold with a single setting: a state picked from a read-only
 * combo filled with the first sensor's enum list. The combo starts on the state stored under the
 * policy block's "error" parameter, or on the first entry. addThreshSpecifigSettings saves the
 * selection index back under that key, and isDataValid accepts every input.
 */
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

public class AlertStateThresholdConfigPage extends BaseThresholdConfigPageDialog
{
	/**
	 * Policy-block key holding the chosen state as an Int32 index into the sensor's enum list.
	 */
	private static final String ALERT_STATE_PARAM = "error";
	
	private Combo alertStateCombo;
	
	public AlertStateThresholdConfigPage(Shell parentShell)
	{
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.alertStateThresholdConfig);
	}
	
	/**
	 * Updates the existing Int32Type value in place, or adds the parameter when the policy block
	 * lacks it; the index matches the enum position because setOptions adds entries in enum order.
	 */
	@Override
	void addThreshSpecifigSettings(NbPolicyBlock policyBlock)
	{
		NbPolicyBlock.Parameter param;
		param = policyBlock.getParameter(ALERT_STATE_PARAM);
		if(param != null)
		{
			((Int32Type)param.getSetting()).setValue(this.alertStateCombo.getSelectionIndex());
		}
		else
		{
			policyBlock.addParameter(ALERT_STATE_PARAM, new Int32Type(this.alertStateCombo.getSelectionIndex()));	
		}
	}

	@Override
	void createConfigurableValuesControls(Composite parent)
	{
		Composite comp;
		GridData gd;
		Label alertStateLabel;
		
		comp = new Composite(parent, SWT.NONE);
		// Two columns: the label, then the combo.
		comp.setLayout(new GridLayout(2, false));
		gd = new GridData(SWT.CENTER, SWT.TOP, true, false);
		comp.setLayoutData(gd);
		
		alertStateLabel = new Label(comp, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		alertStateLabel.setLayoutData(gd);
		alertStateLabel.setText(Messages.alertStateValue);
		this.alertStateCombo = new Combo(comp, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY );
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		this.alertStateCombo.setLayoutData(gd);
		setOptions(this.alertStateCombo);
		this.alertStateCombo.setData("name", "alertstatecombo");
	}
	
	/**
	 * Adds the enum strings in order and selects the stored state index, or the first entry when
	 * none is stored; without a sensor or policy block the combo stays empty.
	 */
	private void setOptions(Combo combo)
	{
		Int32Type stateValue = null;
		NbPolicyBlock policyBlock = getFirstPolicyBlock();
		NbSensor sensor = getFirstNbSensor();
		if(sensor != null && policyBlock != null)
		{
			String[] stringValues = sensor.getEnum();
			for(int i = 0; i < stringValues.length; i++)
			{
				combo.add(stringValues[i]);
			}
			NbPolicyBlock.Parameter param = policyBlock.getParameter(ALERT_STATE_PARAM);
			if(param != null)
			{
				stateValue = (Int32Type)param.getSetting();
				combo.select(stateValue.getNumberValue().intValue());
			}
			else
			{
				combo.select(0);
			}
		}
	}
	
	/**
	 * The title is always set; the message only when a sensor is present.
	 */
	@Override
	void setTitleAndMessage()
	{
		setTitle(Messages.alertStateThresholdConfig);
		NbSensor sensor;
		sensor = getFirstNbSensor();
		if(sensor != null)
		{
			setMessage(Messages.alertStateThresholdMessage);
		}
	}
	
	/**
	 * A read-only combo accepts only its listed entries, and no other input exists on this page,
	 * so nothing further is checked.
	 */
	@Override
	boolean isDataValid()
	{
		return true;
	}

	@Override
	public String getDefaultThresholdName()
	{
		return Messages.alertStateThreshold;
	}

}
