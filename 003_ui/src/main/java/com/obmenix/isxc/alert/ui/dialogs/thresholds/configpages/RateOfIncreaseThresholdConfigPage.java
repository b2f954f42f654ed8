package com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.datatype.DoubleType;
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

/**
 * Custom dialog used to allow the user to configure the rate of increase 
 * threshold settings.
 */
public class RateOfIncreaseThresholdConfigPage extends BaseThresholdConfigPageDialog {
	/**
	 * Parameter keys read and written on the policy block, and the limits for the time period that
	 * isDataValid enforces (60 to 7200 inclusive).
	 */
	private static final String DURATION = "timewin";
	/**
	 * Equals MIN_TIME_VAL, so a fresh threshold with the default window passes validation.
	 */
	private static final String DEFAULT_DURATION = "60";
	private static final String MAX_BOUND_PARAM = "nbMaxVal";
	private static final String MIN_BOUND_PARAM = "nbMinVal";
	private static final String INCREMENT_PARAM = "nbValInc";
	private static final String INCREASE_VAL_PARAM = "incsize";
	private static final int MIN_TIME_VAL = 60;
	private static final int MAX_TIME_VAL = 7200;
	private Text maxText; // the text box for entering the max increase value
	/**
	 * Both bounds are assigned only in setMaxBoundsLabel, and only when the sensor has both bound
	 * parameters; isDataValid uses null here to choose the unknown-bounds check.
	 */
	private Number minAllowed; // the minimum allowable data value.  Contains 
			// the units specified for the sensor.  Will be null when not used.
	private Number maxAllowed; // the maximum allowable data value.  Contains 
			// the units specified for the sensor.  Will be null when not used.
	private int decimalPlaces; // the number of decimal places to use when 
			// formatting numbers.
	private String incrementString; // the minimum increment, formatted 
			// appropriately when it is less than one.
	private Text timeText; // the text box for entering the time period for 
			// the rate of increase.
	
	/**
	 * Creates a new rate of increase threshold dialog 
	 * 
	 * @param parentShell the parent shell, or null if creating a top-level
	 *		  shell
	 */
	public RateOfIncreaseThresholdConfigPage(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.rateOfIncreaseThresholdConfig);
	}
	
	/**
	 * This gets called to add the threshold specific settings to the policy
	 * block for the OK button.
	 * 
	 * @param policyBlock the policy block used for the threshold
	 */
	@Override
	void addThreshSpecifigSettings(NbPolicyBlock policyBlock) {
		// add the maximum increase size for the event
		NbPolicyBlock.Parameter param = policyBlock.getParameter(INCREASE_VAL_PARAM);
		// getMaxValue has already converted the entry into the alternate units when the sensor's
		// unit needs conversion.
		if(param != null) {
			// the parameter is already on the policy block, set its value
			((DoubleType)param.getSetting()).setValue(getMaxValue());
		} else {
			// add a new parameter to the policy block
			policyBlock.addParameter(INCREASE_VAL_PARAM, 
					new DoubleType(getMaxValue()));
		}
		
		// add the time window to the policy block for the event
		param = policyBlock.getParameter(DURATION);
		// Assumes timeText already passed isDataValid; any non-digit text makes parseInt throw. An
		// existing setting is cast to DoubleType, so it must have been stored as one.
		if(param != null) {
			// the parameter is already on the policy block, set its value
			((DoubleType)param.getSetting()).setValue(Integer.parseInt(
					timeText.getText()));
		} else {
			// add a new parameter to the policy block
			policyBlock.addParameter(DURATION, new DoubleType(Integer.parseInt(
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
		
		// set the decimal places and min increment string
		decimalPlaces = 1; // default to one decimal place
		// These defaults apply when there is no sensor or it has no increment parameter.
		incrementString = ".1"; // default incrementing string
		
		// find the minimum data increment for use in the hint strings
		NbSensor sensor = getFirstNbSensor();
		if(sensor != null && sensor.get(INCREMENT_PARAM) != null) {
			// the increment parameter is not null, use its value
			Double increment = ((NumberType)sensor.get(INCREMENT_PARAM)).
					doubleValue();
			incrementString = increment.toString();
			// Example: an increment of 0.05 gives "0.05", so two decimal places.
			if(increment < 1) {
				// the increment value is less than 1 (an actual decimal 
				// place) find the decimal places, eg 0.0005 is 4
				String decimalString = Double.toString(increment);
				if(decimalString.indexOf('.') != -1) {
					decimalPlaces = decimalString.substring(
							decimalString.indexOf('.') + 1).length();
				}
			} else {
				// the increment value is at least 1, reset the decimal 
				// places and increment strings just for usability
				decimalPlaces = 0;
				// Any increment of 1 or more shows as "1" with no decimals; an increment of 5 also
				// shows "1".
				incrementString = "1";
			}
		}
		
		// format the increment string appropriately
		DecimalFormat numFormat = (DecimalFormat)NumberFormat.getNumberInstance();
		// Min and max fraction digits are pinned to the same count so the hint always shows
		// exactly decimalPlaces digits, e.g. ".1" becomes "0.1". The separator follows the default
		// locale.
		numFormat.setMinimumFractionDigits(decimalPlaces);
		numFormat.setMaximumFractionDigits(decimalPlaces);
		incrementString = numFormat.format(Double.parseDouble(incrementString));
		
		// create the maximum increase text box
		Label maxLabel = new Label(comp, SWT.READ_ONLY);
		maxLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		maxLabel.setText(Messages.maximumIncrease);
		maxText = new Text(comp, SWT.BORDER | SWT.RIGHT); // right aligned 
				// since the user is editing a number
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		WidgetUtils.setGridDataBoundsForNumbers(gd, 15);
		maxText.setLayoutData(gd);
		// Order matters: decimalPlaces must be set above before setMaxBoundsLabel formats the
		// bounds, and that call also sets minAllowed and maxAllowed for isDataValid.
		setMaxText(maxText); // set the initial value
		maxText.setData("name", "maxincreasetext");
		
		// create the bounds label for the max increase 
		Label maxBoundsLabel = new Label(comp, SWT.READ_ONLY);
		maxBoundsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, 
				false, false));
		setMaxBoundsLabel(maxBoundsLabel); // set the units and bounds text
		maxBoundsLabel.setData("name", "maxincreaselabel");
		
		// create the time period text box
		Label timeLabel = new Label(comp, SWT.READ_ONLY);
		timeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		timeLabel.setText(Messages.timePeriod);
		timeText = new Text(comp, SWT.BORDER | SWT.RIGHT); // right aligned 
				// since the user is editing a number
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		WidgetUtils.setGridDataBoundsForNumbers(gd, 15);
		timeText.setLayoutData(gd);
		setTimeText(timeText); // set the initial value
		timeText.setData("name", "timeperiodincreasetext");
		
		// create the bounds label for the time period 
		Label timeBoundsLabel = new Label(comp, SWT.READ_ONLY);
		timeBoundsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, 
				false, false));
		timeBoundsLabel.setText(Messages.rateTimeBounds);
		timeBoundsLabel.setData("name", "timeperiodincreaselabel");
		
		// add FocusListeners to allow for tab highlighting
		WidgetUtils.addTabHighlighting(parent);
	}
	
	/**
	 * Sets the text value for the sensor's maximum allowable increase value.
	 * 
	 * @param text the maximum value text box
	 */
	private void setMaxText(Text text) {
		NbPolicyBlock policyBlock = getFirstPolicyBlock();
		NbSensor sensor = getFirstNbSensor();
		
		// check the policy block and sensor aren't null
		if(sensor != null && policyBlock != null){
			// get the units for the sensor so the value can be converted if needed
			Map<String, NbUnits> unitsMap = thresholdsService.getSensorUnits(
					sensor.getGuid());
			NbUnits unit = sensor.getUnits(unitsMap);
			
			// set the value
			NumberType num = null;
			if(policyBlock.getParameter(INCREASE_VAL_PARAM) != null) {
				num = (NumberType)policyBlock.getParameter(INCREASE_VAL_PARAM).
						getSetting();
			}
			if(num != null) {
				// The stored value is shown converted when the sensor's unit needs conversion, so
				// the entry matches the alternate units named in the bounds label.
				double doubleValue = num.doubleValue();
				if(unit != null && unit.needsConversion()) {
					doubleValue = unit.convert(num.doubleValue(), true);
				}
				// format the value with the sensor's printf format
				Formatter formatter = new Formatter();
				String val = formatter.format(sensor.getPrintfFormat(), 
						doubleValue).toString();
				// Without an existing parameter the box is left empty, and isDataValid then
				// rejects it.
				text.setText(val);
			}
		}
	}
	
	/**
	 * Sets the text value for the time period.
	 * 
	 * @param text the time period text box
	 */
	private void setTimeText(Text text) {
		NbPolicyBlock policyBlock = getFirstPolicyBlock();
		NbSensor sensor = getFirstNbSensor();
		
		// check the policy block and sensor aren't null
		if(sensor != null && policyBlock != null){
			// set the value
			NbPolicyBlock.Parameter param = policyBlock.getParameter(DURATION);
			DoubleType timeValue = null;
			if(param != null) {
				timeValue = (DoubleType)param.getSetting();
			}
			
			if(timeValue != null) {
				text.setText(timeValue.getStringValue());
			} else {
				// use the default time window
				text.setText(DEFAULT_DURATION);
			}
		}
	}
	
	/**
	 * @return the maximum allowable value for a rate of increase in the 
	 * 		   first sensor's units.  An unparseable entry is treated as 0.
	 */
	private double getMaxValue() {
		// Stays 0.0 if there is no sensor or the text fails to parse.
		double value = 0.0;
		NbSensor sensor = getFirstNbSensor();
		if(sensor != null) {
			// get the units for the sensor so the value can be converted if needed
			Map<String, NbUnits> unitsMap = thresholdsService.getSensorUnits(
					sensor.getGuid());
			NbUnits unit = sensor.getUnits(unitsMap);
			try {
				// Uses the default locale, so the decimal and grouping separators follow it.
				Number num = parseValue(maxText.getText());
				value = num.doubleValue();
			} catch (Exception nfe) {
				// keep the default value
			}
			
			// Runs even when parsing failed, so the fallback 0.0 is converted as well.
			if(unit != null && unit.needsConversion()) {
				// the unit requires conversion, use the alternate units
				NbUnits newUnits = unit.getAlternateUnits(unitsMap);
				value = newUnits.convert(value, true);
			}
		}
		return value;
	}
	
	/**
	 * Sets the bounds label for the sensor's maximum allowable increase value.
	 * 
	 * @param boundsLabel the bounds label for the maximum value text box
	 */
	private void setMaxBoundsLabel(Label boundsLabel) {
		NbSensor sensor = getFirstNbSensor();
		
		// check the sensor isn't null
		if(sensor != null){
			// get the units for the sensor so the values can be converted if needed
			Map<String, NbUnits> unitsMap = thresholdsService.getSensorUnits(
					sensor.getGuid());
			NbUnits unit = sensor.getUnits(unitsMap);
			
			// set the value
			String minVal = "";
			String maxVal = "";
			if(sensor.get(MIN_BOUND_PARAM) != null && 
					sensor.get(MAX_BOUND_PARAM) != null) {
				// set the min and max values
				minAllowed = ((NumberType)sensor.get(MIN_BOUND_PARAM)).
						getNumberValue();
				maxAllowed = ((NumberType)sensor.get(MAX_BOUND_PARAM)).
						getNumberValue();
				
				// convert these values to the appropriate value if needed
				if(unit != null && unit.needsConversion()) {
					// the current units of the sensor and the current settings 
					// need to be converted
					minAllowed = unit.convert(minAllowed.doubleValue());
					maxAllowed = unit.convert(maxAllowed.doubleValue());
					
					// set the new units for the increase value
					unit = unit.getAlternateUnits(unitsMap);
				}
				
				// the largest allowed increase is the span between the 
				// sensor's bounds
				maxAllowed = Math.abs(maxAllowed.doubleValue() - 
						minAllowed.doubleValue());
				// The lower bound is reset to 0, so isDataValid rejects a negative increase when
				// the bounds are known.
				minAllowed = 0;
				
				DecimalFormat numFormat = (DecimalFormat)NumberFormat.
						getNumberInstance();
				numFormat.setMinimumFractionDigits(decimalPlaces);
				numFormat.setMaximumFractionDigits(decimalPlaces);
				minVal = numFormat.format(minAllowed.doubleValue());
				maxVal = numFormat.format(maxAllowed.doubleValue());
				
				// set the value in the label
				String label = "";
				if(unit != null) {
					label = unit.getShortLabel();
				}
				boundsLabel.setText(label + " (" + minVal + " - " + maxVal + ")");
			} else {
				// With no known bounds, only the unit label is shown, still switched to the
				// alternate units when conversion is needed.
				String label = "";
				if (unit != null) {
					if (unit.needsConversion()) {
						// set the new units for the increase value
						unit = unit.getAlternateUnits(unitsMap);
					}
					label = unit.getShortLabel();
				}

				boundsLabel.setText(label); // do not show the bounds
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
		setTitle(Messages.rateOfIncreaseThresholdConfig);
		NbSensor sensor = getFirstNbSensor();
		if(sensor != null) {
			setMessage(Messages.rateOfIncreaseThresholdMessage);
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
		// Requires at most decimalPlaces digits after the separator and at least decimalPlaces
		// digits in all. With one place, "12" and "1.5" match but "1.25" does not; with two places
		// "5" fails but "50" matches.
		String regex = valuePattern(decimalPlaces);
		if(minAllowed == null || maxAllowed == null) {
			// An empty entry reaches the length check below only when decimalPlaces is 0, because
			// only then does the regex match an empty string.
			if(!maxText.getText().matches(regex)) {
				// either bad characters were entered, the decimal separator
				// doesn't belong, or the number of decimal places is wrong.
				isDataValid = false;
				MessageDialog.openError(Display.getDefault().getActiveShell(), 
						Messages.invalidData, MessageFormat.format(
						Messages.maxUnknownBoundsErrorMessage, 
						new String[] {incrementString}));
			} else if(maxText.getText().length() <= 0) {
				// invalid unknown bounds, the user did not enter anything
				isDataValid = false;
				MessageDialog.openError(Display.getDefault().getActiveShell(), 
						Messages.invalidData, MessageFormat.format(
						Messages.maxUnknownBoundsErrorMessage, 
						new String[] {incrementString}));
			}
		} else {
			// the bounds are known, make sure that the max increase is
			// a real number between the lower and upper bounds
			if(maxText.getText().matches(regex)) {
				try {
					Number num = NumberFormat.getNumberInstance().parse(maxText.
							getText());
					double maxValue = num.doubleValue();
					// With known bounds the range is 0 up to the span between the sensor's bounds,
					// both ends inclusive.
					if(maxValue < minAllowed.doubleValue() || 
							maxValue > maxAllowed.doubleValue()) {
						// the value is outside the range
						isDataValid = false;
					}
				} catch (Exception nfe) {
					// the value failed to parse
					isDataValid = false;
				}
			} else {
				// the text is not a number in the expected format
				isDataValid = false;
			}
			
			// Reached only in the known-bounds branch, so both bounds are non-null here.
			if(!isDataValid) {
				DecimalFormat numFormat = (DecimalFormat)NumberFormat.
						getNumberInstance();
				numFormat.setMinimumFractionDigits(decimalPlaces);
				numFormat.setMaximumFractionDigits(decimalPlaces);
				String minVal = numFormat.format(minAllowed.doubleValue());
				String maxVal = numFormat.format(maxAllowed.doubleValue());
				// the max increase is not a valid number as described above 
				// or the number is outside the bounds for this sensor.
				MessageDialog.openError(Display.getDefault().getActiveShell(), 
						Messages.invalidData, MessageFormat.format(
						Messages.maxValueErrorMessage, 
						new String[] {minVal, maxVal, incrementString}));
			}
		}
		
		// The time is checked only after the maximum passes, so one call opens at most one error
		// dialog.
		if(isDataValid) {
			regex = "\\b\\d+\\b";
			// matches() requires the whole text to be digits, so signs, decimals and empty text
			// are rejected.
			if(timeText.getText().matches(regex)) {
				// check that the integers entered lie within the valid range
				if(isAbove(timeText.getText(), MAX_TIME_VAL) ||
						Integer.parseInt(timeText.getText()) < MIN_TIME_VAL) {
					isDataValid = false;
					MessageDialog.openError(Display.getDefault().getActiveShell(), 
							Messages.invalidData, MessageFormat.format(
							Messages.timePeriodErrorMessage, 
							new String[] {Integer.toString(MIN_TIME_VAL), 
							Integer.toString(MAX_TIME_VAL)}));
				}
			} else {
				// bad characters were entered
				isDataValid = false;
				MessageDialog.openError(Display.getDefault().getActiveShell(), 
						Messages.invalidData, MessageFormat.format(
						Messages.timePeriodErrorMessage, 
						new String[] {Integer.toString(MIN_TIME_VAL), 
						Integer.toString(MAX_TIME_VAL)}));
			}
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
		return Messages.rateOfIncreaseThreshold;
	}
}
