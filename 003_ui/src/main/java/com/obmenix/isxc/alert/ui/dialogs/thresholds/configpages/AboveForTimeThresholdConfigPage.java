/*
 * Dialog page for an above-for-time threshold: a maximum value and a duration, each typed into a
 * text field. createConfigurableValuesControls derives decimalPlaces and incrementString from the
 * first sensor's increment, then builds the fields and prefills them from the first policy block's
 * "max" and "duration" parameters, converting the maximum into the displayed units when the
 * sensor's units need conversion. Building the bounds label also sets minAllowed and maxAllowed,
 * which isDataValid reads later, so the controls must exist before validation runs.
 * addThreshSpecifigSettings writes both values back into a policy block.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.datatype.DoubleType;
import com.netbotz.parser.datatype.Int32Type;
import com.netbotz.parser.datatype.NumberType;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.NbUnits;
import com.netbotz.parser.variable.sensor.NbSensor;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AboveForTimeThresholdConfigPage extends BaseThresholdConfigPageDialog
{
	/**
	 * Policy-block key for the duration, read by setTimeText and written as an Int32Type.
	 */
	private static final String DURATION = "duration";
	/**
	 * Text placed in the time field when the policy block has no duration parameter yet.
	 */
	private static final String DEFAULT_DURATION = "30";
	/**
	 * Sensor property keys for the allowed range and the value step; all three are optional on the
	 * sensor.
	 */
	private static final String MAX_BOUND_PARAM = "nbMaxVal";
	private static final String MIN_BOUND_PARAM = "nbMinVal";
	private static final String INCREMENT_PARAM = "nbValInc";
	/**
	 * Policy-block key holding the maximum as a DoubleType, in the sensor's own units.
	 */
	private static final String MAX_VAL_PARAM = "max";
	/**
	 * Upper limit passed to isAbove for the duration and shown in its error message.
	 */
	private static final int MAX_TIME_VAL = 7200;
	
	private Text maxText;
	/**
	 * Allowed range in displayed units, set only by setMaxBoundsLabel when the sensor has both
	 * bounds; while either is null, isDataValid checks the format only.
	 */
	private Number minAllowed;
	private Number maxAllowed;
	/**
	 * Fraction digits for the maximum, used by the validation pattern, the bounds label and the
	 * error messages.
	 */
	private int decimalPlaces;
	/**
	 * The sensor increment formatted to decimalPlaces, shown to the user in the maximum error
	 * messages.
	 */
	private String incrementString;
	private Text timeText;
	
	public AboveForTimeThresholdConfigPage(Shell parentShell)
	{
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.aboveForTimeThresholdConfig);
	}
	
	/**
	 * Each parameter is updated in place when present and added otherwise; the casts expect an
	 * existing "max" to hold a DoubleType and an existing "duration" an Int32Type.
	 */
	@Override
	void addThreshSpecifigSettings(NbPolicyBlock policyBlock)
	{
		NbPolicyBlock.Parameter param;
		param = policyBlock.getParameter(MAX_VAL_PARAM);
		if(param != null)
		{
			((DoubleType)param.getSetting()).setValue(getMaxValue());
		}
		else
		{
			policyBlock.addParameter(MAX_VAL_PARAM, new DoubleType(getMaxValue()));
		}
		// Integer.parseInt throws on any text that is not a plain integer; the digits-only time
		// check in isDataValid rejects such text.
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
		Label maxLabel;
		Label timeLabel;
		Label timeBoundsLabel;
		Label maxBoundsLabel;
		comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(3, false));
		gd = new GridData(SWT.CENTER, SWT.TOP, true, false);
		comp.setLayoutData(gd);
		// Defaults used when there is no sensor or it has no increment: one fraction digit and a
		// step of ".1".
		this.decimalPlaces = 1;
		this.incrementString = ".1";
		NbSensor sensor;
		sensor = getFirstNbSensor();
		if(sensor != null && sensor.get(INCREMENT_PARAM) != null)
		{
			Double increment = (((NumberType)sensor.get(INCREMENT_PARAM)).doubleValue());
			this.incrementString = increment.toString();
			// Fractional increments set the precision from their decimal text, for example 0.05
			// prints as "0.05" and gives 2 places.
			if(increment < 1)
			{
				// Count the digits after the decimal point to get the precision
				String decimalString = Double.toString(increment);
				if(decimalString.indexOf('.') != -1)
				{
					this.decimalPlaces = decimalString.substring(decimalString.indexOf('.') + 1).length();
				}
			}
			else
			{
				// Increments of 1 or more switch to whole numbers, so an increment of 5 gives 0
				// places and a shown step of "1".
				this.decimalPlaces = 0;
				this.incrementString = "1";
			}
		}
		// Reformats the step in the default locale with exactly decimalPlaces digits, so ".1"
		// becomes "0.1" where the period is the decimal mark.
		DecimalFormat numFormat = (DecimalFormat) NumberFormat.getNumberInstance();
		numFormat.setMinimumFractionDigits(this.decimalPlaces);
		numFormat.setMaximumFractionDigits(this.decimalPlaces);
		this.incrementString = numFormat.format(Double.parseDouble(this.incrementString));
		

		maxLabel = new Label(comp, SWT.READ_ONLY);
		gd = new GridData(SWT.END, SWT.CENTER, false, false);
		maxLabel.setLayoutData(gd);
		maxLabel.setText(Messages.maximum);
		
		this.maxText = new Text(comp, SWT.BORDER | SWT.RIGHT);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		WidgetUtils.setGridDataBoundsForNumbers(gd, 15);
		this.maxText.setLayoutData(gd);
		// Prefills the field with the stored maximum, if any.
		setMaxText(this.maxText);
		this.maxText.setData("name", "abovemaxtext");
		
		maxBoundsLabel = new Label(comp, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		maxBoundsLabel.setLayoutData(gd);
		// Must run after decimalPlaces is set above, because setMaxBoundsLabel formats the bounds
		// with it and stores minAllowed and maxAllowed for isDataValid.
		setMaxBoundsLabel(maxBoundsLabel);
		maxBoundsLabel.setData("name", "maxboundslabel");
		
		timeLabel = new Label(comp, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		timeLabel.setLayoutData(gd);
		timeLabel.setText(Messages.timeAllowedAboveMaximum);
		
		this.timeText = new Text(comp, SWT.BORDER | SWT.RIGHT);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		WidgetUtils.setGridDataBoundsForNumbers(gd, 15);
		this.timeText.setLayoutData(gd);
		setTimeText(this.timeText);
		this.timeText.setData("name", "abovetimetext");
		
		timeBoundsLabel = new Label(comp, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		timeBoundsLabel.setLayoutData(gd);
		timeBoundsLabel.setText(Messages.timeBounds);
		timeBoundsLabel.setData("name", "timeboundslabel");
		
		WidgetUtils.addTabHighlighting(parent);
	}
	
	/**
	 * Shows the stored maximum, converted by the sensor's units when they need conversion and
	 * formatted with the sensor's printf format through java.util.Formatter; the field stays empty
	 * when the sensor, the policy block or the "max" parameter is absent.
	 */
	private void setMaxText(Text text)
	{
		NumberType num = null;
		NbPolicyBlock policyBlock = getFirstPolicyBlock();
		NbSensor sensor = getFirstNbSensor();
		if(sensor != null && policyBlock != null)
		{
			Map<String, NbUnits> unitsMap = this.thresholdsService.getSensorUnits(sensor.getGuid());
			NbUnits unit = sensor.getUnits(unitsMap);
			if(policyBlock.getParameter("max") != null)
			{
				num = (NumberType)policyBlock.getParameter("max").getSetting();
			}
			if(num != null)
			{
				double doubleValue = num.doubleValue();
				if(unit != null && unit.needsConversion())
				{
					doubleValue = unit.convert(num.doubleValue());
				}
				Formatter formatter = new Formatter();
				String val = formatter.format(sensor.getPrintfFormat(), doubleValue).toString();
				text.setText(val);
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
	 * Turns the typed maximum back into a stored value: it is parsed with parseValue, left at 0 if
	 * parsing throws, and then converted by the alternate units when the sensor's units need
	 * conversion, whereas setMaxText converts with the sensor's own units for display; with no
	 * sensor the result is 0.
	 */
	private double getMaxValue()
	{
		double value = 0;
		NbSensor sensor;
		sensor = getFirstNbSensor();
		if(sensor != null)
		{
			Map<String, NbUnits> unitsMap = this.thresholdsService.getSensorUnits(sensor.getGuid());
			NbUnits unit = sensor.getUnits(unitsMap);

			try
			{
				Number num = parseValue(this.maxText.getText());
				value = num.doubleValue();
			}
			catch(Exception e) { }
			if(unit != null && unit.needsConversion())
			{
				NbUnits newUnits = unit.getAlternateUnits(unitsMap);
				value = newUnits.convert(value);
			}
			
		}
		return value;
	}
	
	/**
	 * Shows the unit's short label followed by the allowed range, for example bounds 0 and 100
	 * with one place give the label then " (0.0 - 100.0)"; without both bounds only the unit label
	 * is shown.
	 */
	private void setMaxBoundsLabel(Label boundsLabel)
	{
		NbSensor sensor;
		sensor = getFirstNbSensor();
		if(sensor != null)
		{
			Map<String, NbUnits> unitsMap = this.thresholdsService.getSensorUnits(sensor.getGuid());
			NbUnits unit = sensor.getUnits(unitsMap);
			
			String minVal = "";
			String maxVal = "";
			if(sensor.get(MIN_BOUND_PARAM) != null && sensor.get(MAX_BOUND_PARAM) != null)
			{
				this.minAllowed = ((NumberType)sensor.get(MIN_BOUND_PARAM)).getNumberValue();
				this.maxAllowed = ((NumberType)sensor.get(MAX_BOUND_PARAM)).getNumberValue();
				
				// Converts the bounds into the displayed units and switches to the alternate
				// unit's label, so the range matches what the user types.
				if(unit != null && unit.needsConversion())
				{
					this.minAllowed = unit.convert(this.minAllowed.doubleValue());
					this.maxAllowed = unit.convert(this.maxAllowed.doubleValue());
					unit = unit.getAlternateUnits(unitsMap);
				}
				DecimalFormat numFormat = (DecimalFormat) NumberFormat.getNumberInstance();
				numFormat.setMinimumFractionDigits(this.decimalPlaces);
				numFormat.setMaximumFractionDigits(this.decimalPlaces);
				minVal = numFormat.format(this.minAllowed.doubleValue());
				maxVal = numFormat.format(this.maxAllowed.doubleValue());
				
				String label = "";
				if(unit != null)
				{
					label = unit.getShortLabel();
				}
				boundsLabel.setText(label + " (" + minVal + " - " + maxVal + ")");
			}
			else
			{
				String label = "";
				if(unit != null)
				{
					if(unit.needsConversion())
					{
						unit = unit.getAlternateUnits(unitsMap);
					}
					label = unit.getShortLabel();
				}
				boundsLabel.setText(label);
			}
			
		}
	}
	
	/**
	 * The title is always set; the message only when a sensor is present.
	 */
	@Override
	void setTitleAndMessage()
	{
		setTitle(Messages.aboveForTimeThresholdConfig);
		NbSensor sensor;
		sensor = getFirstNbSensor();
		if(sensor != null)
		{
			setMessage(Messages.aboveForTimeThresholdMessage);
		}
	}
	
	/**
	 * Checks the maximum first and the duration only if the maximum passed; each failure opens an
	 * error dialog on the active shell and the method returns false.
	 */
	@Override
	boolean isDataValid()
	{
		boolean isDataValid = true;
		String regex;
		String minVal;
		String maxVal;

		// Optional sign, digits, an optional decimal mark of the default locale, then exactly
		// decimalPlaces digits. With 1 place, "21.5" matches and "21.55" does not. With 0 places,
		// the empty string matches.
		regex = valuePattern(this.decimalPlaces);
		// With known bounds the text must match the pattern and fall inside the range.
		if(this.minAllowed != null && this.maxAllowed != null)
		{
			if(this.maxText.getText().matches(regex))
			{
				 try
				 {
					 // Parsed with the default-locale number format, the same locale as the
					 // pattern's decimal mark; the range is inclusive, so with 0.0 to 100.0 the
					 // value 100.0 passes and 100.1 fails.
					 Number num = NumberFormat.getNumberInstance().parse(this.maxText.getText());
					 double maxValue = num.doubleValue();
					 if(maxValue < this.minAllowed.doubleValue() || maxValue > this.maxAllowed.doubleValue())
					 {
					       isDataValid = false;
					 }
				 }
				 catch(Exception e)
				 {
					 isDataValid = false;
				 }
			}
			else
			{
				isDataValid = false;
			}
			
			// The message lists the range and the step, each formatted to decimalPlaces.
			if(!isDataValid)
			{
				DecimalFormat numFormat = (DecimalFormat) NumberFormat.getNumberInstance();
				numFormat.setMinimumFractionDigits(this.decimalPlaces);
				numFormat.setMaximumFractionDigits(this.decimalPlaces);
				minVal = numFormat.format(this.minAllowed.doubleValue());
				maxVal = numFormat.format(this.maxAllowed.doubleValue());
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData,
							MessageFormat.format(Messages.maxValueErrorMessage, new String[] { minVal, maxVal, this.incrementString}));
			}
		}
		else
		{
			// Without known bounds only the number format is checked.
			if(!this.maxText.getText().matches(regex))
			{
				isDataValid = false;
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData,
						MessageFormat.format(Messages.maxUnknownBoundsErrorMessage, new String[] { this.incrementString }));
			}
			// Empty text is rejected here even where the pattern accepts it, as with 0 places.
			if(this.maxText.getText().length() <= 0)
			{
				isDataValid = false;
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData,
						MessageFormat.format(Messages.maxUnknownBoundsErrorMessage, new String[] { this.incrementString }));
			}
		}
		if(isDataValid)
		{
			// String.matches needs the whole text to be digits: "45" passes, while "4.5", "-5" and
			// "" fail.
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
		}
		
		return isDataValid;
	}

	@Override
	public String getDefaultThresholdName()
	{
		return Messages.aboveForTimeThreshold;
	}

}
