/*
 * Dialog page for an alert-state-for-time threshold: a state picked from the first sensor's enum
 * list, and a duration. Both controls are prefilled from the first policy block's "error" and
 * "duration" parameters, with the first entry and DEFAULT_DURATION used when those are absent.
 * isDataValid checks only the duration, since the read-only combo offers listed states alone.
 * addThreshSpecifigSettings then stores the combo's selection index and the parsed duration back
 * into a policy block.
 */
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

public class AlertStateForTimeThresholdConfigPage extends
		BaseThresholdConfigPageDialog
{
	private static final String DURATION = "duration";
	private static final String DEFAULT_DURATION = "30";
	private static final int MAX_TIME_VAL = 7200;
	/**
	 * Policy-block key holding the chosen state as an Int32 index into the sensor's enum list.
	 */
	private static final String ALERT_STATE_PARAM = "error";
	
	private Combo alertStateCombo;
	private Text timeText;
	
	public AlertStateForTimeThresholdConfigPage(Shell parentShell)
	{
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.alertStateForTimeThresholdConfig);
	}
	
	/**
	 * Each parameter is updated in place when present and added otherwise; the casts expect
	 * existing parameters to hold Int32Type values.
	 */
	@Override
	void addThreshSpecifigSettings(NbPolicyBlock policyBlock)
	{
		NbPolicyBlock.Parameter param;
		// The stored state is the combo's selection index, which matches the position in
		// sensor.getEnum() because setOptions adds the entries in that order.
		param = policyBlock.getParameter(ALERT_STATE_PARAM);
		if(param != null)
		{
			((Int32Type)param.getSetting()).setValue(this.alertStateCombo.getSelectionIndex());
		}
		else
		{
			policyBlock.addParameter(ALERT_STATE_PARAM, new Int32Type(this.alertStateCombo.getSelectionIndex()));	
		}
		// Integer.parseInt throws on non-integer text; the digits-only check in isDataValid
		// rejects such text.
		param = policyBlock.getParameter(DURATION);
		if(param != null)
		{
			((Int32Type)param.getSetting()).setValue(Integer.parseInt(this.timeText.getText()));
		}
		else
		{
			policyBlock.addParameter(DURATION, new Int32Type(Integer.parseInt(this.timeText.getText())));
		}
	}
	
	@Override
	void createConfigurableValuesControls(Composite parent)
	{
		Composite comp;
		GridData gd;
		Label alertStateLabel;
		Label timeLabel;
		Label timeBoundsLabel;
		
		comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(3, false));
		gd = new GridData(SWT.CENTER, SWT.TOP, true, false);
		comp.setLayoutData(gd);
		
		alertStateLabel = new Label(comp, SWT.READ_ONLY);
		gd = new GridData(SWT.END, SWT.CENTER, false, false);
		alertStateLabel.setLayoutData(gd);
		alertStateLabel.setText(Messages.alertStateValue);
		
		this.alertStateCombo = new Combo(comp, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY );
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// Spanning two columns of the three-column grid puts the time label, field and bounds
		// label together on the next row.
		gd.horizontalSpan = 2;
		this.alertStateCombo.setLayoutData(gd);
		setOptions(this.alertStateCombo);
		this.alertStateCombo.setData("name", "alertstate4tcombo");
		
		timeLabel = new Label(comp, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		timeLabel.setLayoutData(gd);
		timeLabel.setText(Messages.timeAllowedInState);
		
		this.timeText = new Text(comp, SWT.BORDER | SWT.RIGHT);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		WidgetUtils.setGridDataBoundsForNumbers(gd, 10);
		this.timeText.setLayoutData(gd);
		setTimeText(this.timeText);
		this.timeText.setData("name", "alertstate4ttext");
		
		timeBoundsLabel = new Label(comp, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		timeBoundsLabel.setLayoutData(gd);
		timeBoundsLabel.setText(Messages.timeBounds);
		
		WidgetUtils.addTabHighlighting(parent);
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
	 * Fills the field with the stored duration or with DEFAULT_DURATION; nothing is written when
	 * the sensor or policy block is missing.
	 */
	private void setTimeText(Text text)
	{
		Int32Type timeValue = null;
		NbPolicyBlock policyBlock = getFirstPolicyBlock();
		NbSensor sensor = getFirstNbSensor();
		if(sensor != null && policyBlock != null)
		{
			NbPolicyBlock.Parameter param = policyBlock.getParameter(DURATION);
			if(param != null)
			{
				timeValue = (Int32Type)param.getSetting();
			}
			if(timeValue != null)
			{
				text.setText(timeValue.getStringValue());
			}
			else
			{
				text.setText(DEFAULT_DURATION);
			}
			
		}
	}
	
	
	/**
	 * The title is always set; the message only when a sensor is present.
	 */
	@Override
	void setTitleAndMessage()
	{
		setTitle(Messages.alertStateForTimeThresholdConfig);
		NbSensor sensor;
		sensor = getFirstNbSensor();
		if(sensor != null)
		{
			setMessage(Messages.stateForTimeThresholdMessage);
		}
	}
	
	/**
	 * Only the duration is checked; any failure opens an error dialog on the active shell and
	 * returns false.
	 */
	@Override
	boolean isDataValid()
	{
		boolean isDataValid = true;
		String regex;
		// String.matches needs the whole text to be digits: "45" passes, while "4.5", "-5" and ""
		// fail.
		regex = "\\b\\d+\\b";
		if(this.timeText.getText().matches(regex))
		{
			// A well-formed duration is rejected when isAbove reports it above MAX_TIME_VAL.
			if(isAbove(this.timeText.getText(), MAX_TIME_VAL))
			{
				isDataValid = false;
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData,
						MessageFormat.format(Messages.timeFormatErrorMessage, new String[] { Integer.toString(MAX_TIME_VAL)}));
			}
		}
		else
		{
			isDataValid = false;
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData,
					MessageFormat.format(Messages.timeFormatErrorMessage, new String[] { Integer.toString(MAX_TIME_VAL)}));
		}
		
		return isDataValid;
	}

	@Override
	public String getDefaultThresholdName()
	{
		return Messages.alertStateForTimeThreshold;
	}

}
