/*
 * Edits a threshold defined by a minimum value and a time allowed below it, and writes both into a
 * policy block. createConfigurableValuesControls derives the display precision from the sensor's
 * increment and builds the fields. It fills them from the first policy block and sets the bounds
 * label, which also records the allowed range in minAllowed and maxAllowed. isDataValid checks the
 * fields against that precision and range, and addThreshSpecifigSettings stores them as the "min"
 * and "duration" parameters. Both of those read widgets and fields created by
 * createConfigurableValuesControls, so it must run first.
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

public class BelowForTimeThresholdConfigPage
    extends BaseThresholdConfigPageDialog
{

    /**
     * Policy parameter that stores the time as an Int32Type; DEFAULT_DURATION is shown when the
     * policy block has no such parameter.
     */
    private final static String DURATION = "duration";
    private final static String DEFAULT_DURATION = "30";
    // _params
    private final static String MAX_BOUND_PARAM = "nbMaxVal";
    /**
     * MIN_BOUND_PARAM, MAX_BOUND_PARAM and INCREMENT_PARAM are read from the sensor; MIN_VAL_PARAM
     * names the policy parameter that stores the minimum as a DoubleType.
     */
    private final static String MIN_BOUND_PARAM = "nbMinVal";
    private final static String INCREMENT_PARAM = "nbValInc";
    private final static String MIN_VAL_PARAM = "min";
    /**
     * Largest time accepted: passed to isAbove and shown in the time error message.
     */
    private final static int MAX_TIME_VAL = 7200;
    // widgets
    private Text minText;
    // other
    private Number minAllowed;
    /**
     * Both stay null until setMaxBoundsLabel finds both sensor bounds, and isDataValid chooses its
     * range check or its unknown-bounds check by whether they are set. Once set they hold the
     * bounds after any unit conversion.
     */
    private Number maxAllowed;
    /**
     * Fraction digits for the displayed numbers and the input pattern: 1 by default, otherwise
     * taken from the sensor increment.
     */
    private int decimalPlaces;
    /**
     * Increment formatted to decimalPlaces digits, used only in the minimum error messages.
     */
    private String incrementString;
    private Text timeText;
    
    
    public BelowForTimeThresholdConfigPage(Shell parentShell)
    {
        super(parentShell);
    }
    
    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.belowForTimeThresholdConfig);
    }

    /**
     * Reuses the setting object of an existing parameter and otherwise adds a new parameter. The
     * minimum is converted back to stored units by getMinValue. The time is read with
     * Integer.parseInt, which throws on text that is not a whole int; isDataValid rejects such
     * text.
     */
    @Override
    void addThreshSpecifigSettings(NbPolicyBlock policyBlock)
    {
        // add the minimum value
        NbPolicyBlock.Parameter param = policyBlock.getParameter(MIN_VAL_PARAM);
        if(param != null)
        {
            ((DoubleType) param.getSetting()).setValue(getMinValue());
        }
        else
        {
            policyBlock.addParameter(MIN_VAL_PARAM,new DoubleType(getMinValue()));
        }
        // add the time value
        param = policyBlock.getParameter(DURATION);
        if(param != null)
        {
            ((Int32Type) param.getSetting()).setValue(Integer.parseInt(timeText.getText()));
        }
        else
        {
            policyBlock.addParameter(DURATION,new Int32Type(Integer.parseInt(timeText.getText())));
        }
    }

    @Override
    void createConfigurableValuesControls(Composite parent)
    {
        Composite comp = new Composite(parent,SWT.NONE);
        comp.setLayout(new GridLayout(3,false));
        comp.setLayoutData(new GridData(SWT.CENTER,SWT.TOP,true,false));
        decimalPlaces = 1;
        incrementString = ".1";
        // Without a sensor, or without an increment entry, the defaults of 1 place and ".1" stay.
        NbSensor sensor = getFirstNbSensor();
        if(sensor != null)
        {
            if(sensor.get(INCREMENT_PARAM) != null)
            {
                Double increment = ((NumberType) sensor.get(INCREMENT_PARAM)).doubleValue();
                incrementString = increment.toString();
                // Precision is the number of characters after the dot in the increment's string
                // form: 0.25 prints as "0.25", giving 2 places. Increments of 1 or more force 0
                // places and an increment of "1".
                if(increment<1)
                {
                    String decimalString = Double.toString(increment);
                    if(decimalString.indexOf('.') != -1)
                    {
                        decimalPlaces = decimalString.substring(decimalString.indexOf('.')+1).length();
                    }
                }
                else
                {
                    decimalPlaces = 0;
                    incrementString = "1";
                }
            }
        }
        DecimalFormat numFormat = (DecimalFormat) DecimalFormat.getNumberInstance();
        numFormat.setMinimumFractionDigits(decimalPlaces);
        numFormat.setMaximumFractionDigits(decimalPlaces);
        // The increment is reformatted in the default locale with exactly decimalPlaces digits.
        // The default ".1" becomes "0.1" when the locale uses a dot as its separator.
        incrementString = numFormat.format(Double.parseDouble(incrementString));
        // create minimum label and text
        Label maxLabel = new Label(comp,SWT.SHADOW_OUT);
        maxLabel.setLayoutData(new GridData(SWT.END,SWT.CENTER,false,false));
        maxLabel.setText(Messages.minimum);
        minText = new Text(comp,SWT.RIGHT|SWT.BORDER);
        GridData gd = new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
        WidgetUtils.setGridDataBoundsForNumbers(gd,15);
        minText.setLayoutData(gd);
        // decimalPlaces is already set here, which setMaxBoundsLabel needs for formatting the
        // bounds.
        setMinText(minText);
        minText.setData("name","belowmintext");
        // create the bounds label
        Label maxBoundsLabel = new Label(comp,SWT.SHADOW_OUT);
        maxBoundsLabel.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
        setMaxBoundsLabel(maxBoundsLabel);
        maxBoundsLabel.setData("name","maxboundslabel");
        // add label and text for the time allowed below the min
        Label timeLabel = new Label(comp,SWT.SHADOW_OUT);
        timeLabel.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
        timeLabel.setText(Messages.timeAllowedBelowMinimum);
        // create text field for time
        timeText = new Text(comp,SWT.RIGHT|SWT.BORDER);
        gd = new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
        WidgetUtils.setGridDataBoundsForNumbers(gd,15);
        timeText.setLayoutData(gd);
        setTimeText(timeText);
        timeText.setData("name","belowtimetext");
        // create the bounds label for time
        Label timeBoundsLabel = new Label(comp,SWT.SHADOW_OUT);
        timeBoundsLabel.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
        timeBoundsLabel.setText(Messages.timeBounds);
        timeBoundsLabel.setData("name","timeboundslabel");
        WidgetUtils.addTabHighlighting(parent);
    }
    
    private void setMinText(Text text)
    {
        NbPolicyBlock policyBlock = getFirstPolicyBlock();
        NbSensor sensor = getFirstNbSensor();
        if (sensor != null && policyBlock != null)
        {
            // The sensor's units may need conversion. The stored minimum is then shown converted,
            // and getMinValue converts the typed value back.
            Map<String, NbUnits> unitsMap = thresholdsService.getSensorUnits(sensor.getGuid());
            NbUnits unit = sensor.getUnits(unitsMap);
            NumberType num = null;
            if (policyBlock.getParameter(MIN_VAL_PARAM) != null)
            {
                num = (NumberType) policyBlock.getParameter(MIN_VAL_PARAM).getSetting();
            }
            // Without a stored minimum, the field is left empty.
            if (num != null)
            {
                double doubleValue = num.doubleValue();
                if (unit != null) {
                    if (unit.needsConversion()) {
                        doubleValue = unit.convert(num.doubleValue());
                    }
                }

                // Formats with the sensor's own printf pattern, so the shown precision follows the
                // sensor rather than decimalPlaces.
                Formatter formatter = new Formatter();
                String val = formatter.format(sensor.getPrintfFormat(), doubleValue).toString();
                text.setText(val);
            }
            
            
        }
    }
    
    private void setTimeText(Text text)
    {
        NbPolicyBlock policyBlock = getFirstPolicyBlock();
        NbSensor sensor = getFirstNbSensor();
        // If the sensor or the policy block is missing, the time field stays empty rather than
        // showing the default.
        if (sensor != null && policyBlock != null)
        {
            NbPolicyBlock.Parameter param = policyBlock.getParameter(DURATION);
            Int32Type timeValue = null;
            if(param != null)
            {
                timeValue = (Int32Type) param.getSetting();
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
     * Returns 0 when there is no sensor or the text cannot be parsed. When the units need
     * conversion, the parsed value is converted through the alternate units, reversing what
     * setMinText showed.
     */
    private double getMinValue()
    {
        double value = 0;
        NbSensor sensor = getFirstNbSensor();
        if(sensor != null)
        {
            Map<String, NbUnits> unitsMap = thresholdsService.getSensorUnits(sensor.getGuid());
            NbUnits unit = sensor.getUnits(unitsMap);
            try{
                Number num = parseValue(minText.getText());
                value = num.doubleValue();
            }
            catch(Exception e){
                // do nothing
            }
            if(unit != null)
            {
                if(unit.needsConversion())
                {
                    // Assumes getAlternateUnits returns non-null whenever needsConversion is true.
                    NbUnits newUnits = unit.getAlternateUnits(unitsMap);
                    value = newUnits.convert(value);
                }
            }
        }
        return value;
    }
    
    private void setMaxBoundsLabel(Label boundsLabel)
    {
        NbSensor sensor = getFirstNbSensor();
        if(sensor != null)
        {
            Map<String, NbUnits> unitsMap = thresholdsService.getSensorUnits(sensor.getGuid());
            NbUnits unit = sensor.getUnits(unitsMap);
            String minVal = "";
            String maxVal = "";
            // The range is recorded only when both bounds exist; otherwise minAllowed and
            // maxAllowed keep their prior values, which stay null when nothing set them before.
            if((sensor.get(MIN_BOUND_PARAM) != null) && (sensor.get(MAX_BOUND_PARAM) != null))
            {
                minAllowed = ((NumberType) sensor.get(MIN_BOUND_PARAM)).getNumberValue();
                maxAllowed = ((NumberType) sensor.get(MAX_BOUND_PARAM)).getNumberValue();
                if(unit != null)
                {
                    if(unit.needsConversion())
                    {
                        minAllowed = unit.convert(minAllowed.doubleValue());
                        maxAllowed = unit.convert(maxAllowed.doubleValue());
                        // Bounds are converted first; the label then switches to the alternate
                        // units so it names the units the user types in.
                        unit = unit.getAlternateUnits(unitsMap);
                    }
                }
                DecimalFormat numFormat = (DecimalFormat) DecimalFormat.getNumberInstance();
                numFormat.setMinimumFractionDigits(decimalPlaces);
                numFormat.setMaximumFractionDigits(decimalPlaces);
                minVal = numFormat.format(minAllowed.doubleValue());
                maxVal = numFormat.format(maxAllowed.doubleValue());
                
                String label = "";
                if(unit != null)
                {
                    label = unit.getShortLabel();
                }
                // With 1 place and bounds 0 and 50, this reads the short label followed by " (0.0
                // - 50.0)" in a dot-separator locale.
                boundsLabel.setText(label +" ("+minVal+" - "+maxVal+")");
            }
            else // allowed min and max values are unknown
            {
                // Only the units label is shown, again in the alternate units when conversion
                // applies.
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

    @Override
    void setTitleAndMessage()
    {
        setTitle(Messages.belowForTimeThresholdConfig);
        NbSensor sensor = getFirstNbSensor();
        if(sensor != null)
        {
            setMessage(Messages.belowForTimeThresholdMessage);
        }        
    }

    @Override
    boolean isDataValid()
    {
        boolean isDataValid = true;
        // Optional sign, digits, optional locale decimal separator, then exactly decimalPlaces
        // digits. With 1 place and a '.' separator, "12.5" and "12" match but "12.50" does not.
        // With 0 places, the empty string matches.
        String regex = valuePattern(decimalPlaces);
        // With known bounds the text must match the pattern, parse and lie in range. Any failure
        // shows a single error naming the range and increment.
        if((minAllowed != null) && (maxAllowed != null))
        {
            if(minText.getText().matches(regex))
            {
                try{
                // With 0 places the empty text passes the pattern, but parse then throws, so empty
                // input is still rejected here.
                Number num = NumberFormat.getNumberInstance().parse(minText.getText());
                double maxValue = num.doubleValue();
                // Bounds are inclusive: with range 0.0 to 50.0, both 0.0 and 50.0 pass and 50.1
                // fails.
                if((maxValue < minAllowed.doubleValue()) || (maxValue > maxAllowed.doubleValue()))
                {
                    isDataValid = false;
                }
                }
                catch(Exception e){
                    isDataValid = false;
                }
            }
            else
            {
                isDataValid = false;
            }
            if(!isDataValid)
            {
                DecimalFormat numFormat = (DecimalFormat) DecimalFormat.getNumberInstance();
                numFormat.setMinimumFractionDigits(decimalPlaces);
                numFormat.setMaximumFractionDigits(decimalPlaces);
                String minVal = numFormat.format(minAllowed.doubleValue());
                String maxVal = numFormat.format(maxAllowed.doubleValue());
                MessageDialog.openError(Display.getDefault().getActiveShell(),Messages.invalidData,
                    MessageFormat.format(Messages.minValueErrorMessage,new String[] {minVal,maxVal,incrementString}));
            }
        }
        else // bounds is unknown
        {
            if(!minText.getText().matches(regex))
            {
                isDataValid = false;
                MessageDialog.openError(Display.getDefault().getActiveShell(),Messages.invalidData,
                    MessageFormat.format(Messages.minUnknownBoundsErrorMessage,new String[] {incrementString}));
            }
            // Catches empty text, which the pattern accepts when decimalPlaces is 0.
            if(minText.getText().length() <= 0)
            {
                isDataValid = false;
                MessageDialog.openError(Display.getDefault().getActiveShell(),Messages.invalidData,
                MessageFormat.format(Messages.minUnknownBoundsErrorMessage,new String[] {incrementString}));
            }
        }
        // The time is checked only after the minimum passes.
        if(isDataValid)
        {
        	// check the time
        	regex = "\\b\\d+\\b";
        	// matches() requires the whole text to be digits, so signs, spaces and decimals fail.
        	// Digit text is then tested against MAX_TIME_VAL (7200).
        	if(timeText.getText().matches(regex))
        	{
        		if(isAbove(timeText.getText(), MAX_TIME_VAL))
        		{
        			isDataValid = false;
        			MessageDialog.openError(Display.getDefault().getActiveShell(),Messages.invalidData,
        					MessageFormat.format(Messages.timeFormatErrorMessage,new String[] {Integer.toString(MAX_TIME_VAL)}));
        		}
        	}
        	else
        	{
    			isDataValid = false;
    			MessageDialog.openError(Display.getDefault().getActiveShell(),Messages.invalidData,
    					MessageFormat.format(Messages.timeFormatErrorMessage,new String[] {Integer.toString(MAX_TIME_VAL)}));
        	}
        }
        
        return isDataValid;
    }

    @Override
    public String getDefaultThresholdName()
    {
        return Messages.belowForTimeThreshold;
    }

    
    
}
