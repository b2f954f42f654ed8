/*
 * Lets the user edit the upper limit of a threshold on the first sensor, in the units that sensor
 * is displayed in. createConfigurableValuesControls must run before anything else. It works out
 * decimalPlaces and incrementString from the sensor's increment, fills the text box from the
 * policy block's "max" parameter through setText, and records the sensor's bounds through
 * setBoundsLabel. isDataValid later checks the typed text against that precision and those bounds.
 * addThreshSpecifigSettings then turns the text back into stored units with getValue and writes it
 * into the policy block.
 */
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
 * Creates a dialog window to configure a Maximum Threshold
 */
public class MaxValueThresholdConfigPage extends BaseThresholdConfigPageDialog
{
    /**
     * The first three are sensor keys for the permitted range and the step. MAX_VAL_PARAM is the
     * policy-block key under which the maximum is stored.
     */
    private static final String MAX_BOUND_PARAM = "nbMaxVal";
    private static final String MIN_BOUND_PARAM = "nbMinVal";
    private static final String INCREMENT_PARAM = "nbValInc";
    private static final String MAX_VAL_PARAM = "max";
    
    private Text maxText;
    /**
     * Sensor bounds, already converted to display units. Both stay null unless setBoundsLabel
     * finds both bound keys, and in that case isDataValid takes its unknown-bounds branch.
     */
    private Number minAllowed;
    private Number maxAllowed;
    
    /**
     * Precision used for entry and display. It is set in createConfigurableValuesControls, which
     * runs before setBoundsLabel and isDataValid read it. incrementString is the step as it
     * appears in error messages.
     */
    private int decimalPlaces;
    private String incrementString;
    
    public MaxValueThresholdConfigPage(final Shell parentShell)
    {
        super(parentShell);
    }
    
    @Override
    protected void configureShell(final Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.maxValueThresholdConfig);
    }
    
    @Override
    void addThreshSpecifigSettings(final NbPolicyBlock policyBlock)
    {
        // If the parameter already exists, it is updated in place, and its setting must then be a
        // DoubleType. Otherwise a new parameter is added, so the key never appears twice.
        NbPolicyBlock.Parameter param = policyBlock.getParameter(MAX_VAL_PARAM);
        if(param != null)
        {
            ((DoubleType)param.getSetting()).setValue(getValue());
        }
        else
        {
            policyBlock.addParameter(MAX_VAL_PARAM, new DoubleType(getValue()));
        }
    }
    
    @Override
    void createConfigurableValuesControls(final Composite parent)
    {
        Composite comp = new Composite(parent, SWT.NULL);
        comp.setLayout(new GridLayout(3, false));
        comp.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));        
        
        // Defaults used when there is no sensor or the sensor has no increment: one decimal place
        // and a step of 0.1.
        decimalPlaces = 1;
        incrementString = ".1";
        
        NbSensor sensor = getFirstNbSensor();
        if(sensor != null && sensor.get(INCREMENT_PARAM) != null)
        {
            Double increment = ((NumberType)sensor.get(INCREMENT_PARAM)).doubleValue();
            
            incrementString = increment.toString();
            
            // The places are counted from the digits after the point in Double.toString. An
            // increment of 0.25 gives "0.25", so 2 places, and 0.5 gives 1 place. Any increment of
            // 1 or more gives 0 places and a step shown as 1; for example, 5 becomes "1".
            if(increment < 1)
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
        
        // Reformats the step in the locale's number format with exactly decimalPlaces digits. ".1"
        // becomes "0.1", and 0.25 stays "0.25".
        DecimalFormat numFormat = (DecimalFormat) NumberFormat.getNumberInstance();
        numFormat.setMinimumFractionDigits(decimalPlaces);
        numFormat.setMaximumFractionDigits(decimalPlaces);
        incrementString = numFormat.format(Double.parseDouble(incrementString));
        
        Label maxLabel = new Label(comp, SWT.SHADOW_OUT);
        maxLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        maxLabel.setText(Messages.maximum);
        
        maxText = new Text(comp, SWT.RIGHT | SWT.BORDER);
        GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        WidgetUtils.setGridDataBoundsForNumbers(gd,
                                                15);
        maxText.setLayoutData(gd);
        // maxText must exist before setText fills it, and setBoundsLabel below relies on the
        // decimalPlaces computed above.
        setText(maxText);
        
        Label maxBoundsLabel = new Label(comp, SWT.SHADOW_OUT);
        maxBoundsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        setBoundsLabel(maxBoundsLabel);
        
        // unique name to search for during testing
        maxBoundsLabel.setData("name",
                               "maxboundslabel");
        
        WidgetUtils.addTabHighlighting(parent);
    }
    
    private void setText(final Text text)
    {
        NbPolicyBlock policyBlock = getFirstPolicyBlock();
        NbSensor sensor = getFirstNbSensor();
        if(sensor != null && policyBlock != null)
        {
            // Stored values are in the sensor's base units. When the unit needs conversion,
            // convert produces the value shown to the user.
            Map<String,NbUnits> unitsMap = thresholdsService.getSensorUnits(sensor.getGuid());
            NbUnits unit = sensor.getUnits(unitsMap);
            
            NumberType num = null;
            
            // If the policy block has no "max" parameter, nothing is written and the box stays
            // empty.
            if(policyBlock.getParameter(MAX_VAL_PARAM) != null)
            {
                num = (NumberType)policyBlock.getParameter(MAX_VAL_PARAM).getSetting();
            }
            
            if(num != null)
            {
                double doubleValue = num.doubleValue();
                if(unit != null && unit.needsConversion())
                {
                    doubleValue = unit.convert(num.doubleValue());
                }
                
                // The sensor's printf-style pattern decides how many digits the initial text
                // shows.
                Formatter formatter = new Formatter();
                
                String val = formatter.format(sensor.getPrintfFormat(),
                                              doubleValue).toString();
                text.setText(val);
            }
        }
    }
    
    /**
     * Reverses setText. It parses the box with parseValue and, when the unit needs conversion,
     * converts the result through the alternate units back to stored units. It returns 0 when
     * there is no sensor or the text cannot be parsed.
     */
    private double getValue()
    {
        double value = 0;
        
        NbSensor sensor = getFirstNbSensor();
        if(sensor != null)
        {
            // Convert the entered value back from the displayed units.
            Map<String,NbUnits> unitsMap = thresholdsService.getSensorUnits(sensor.getGuid());
            NbUnits unit = sensor.getUnits(unitsMap);
            
            try
            {
                Number num = parseValue(maxText.getText());
                value = num.doubleValue();
            }
            catch (Exception e)
            {
                // Unparsable input leaves the value at 0
            }
            
            if(unit != null && unit.needsConversion())
            {
                NbUnits newUnits = unit.getAlternateUnits(unitsMap);
                value = newUnits.convert(value);
            }
        }
        
        return value;
    }
    
    /**
     * Shows the unit's short label. When the sensor has both bounds, it adds the allowed range;
     * for example, bounds 0 and 100 with one place show "(0.0 - 100.0)" after the label.
     */
    private void setBoundsLabel(final Label boundsLabel)
    {
        NbSensor sensor = getFirstNbSensor();
        
        if(sensor != null)
        {
            Map<String,NbUnits> unitsMap = thresholdsService.getSensorUnits(sensor.getGuid());
            
            NbUnits unit = sensor.getUnits(unitsMap);
            String minVal = "";
            String maxVal = "";
            
            // When either bound is missing, only the label is shown and minAllowed and maxAllowed
            // are not assigned.
            if(sensor.get(MIN_BOUND_PARAM) == null || sensor.get(MAX_BOUND_PARAM) == null)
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
            else
            {
                minAllowed = ((NumberType)sensor.get(MIN_BOUND_PARAM)).getNumberValue();
                maxAllowed = ((NumberType)sensor.get(MAX_BOUND_PARAM)).getNumberValue();
                
                // Converts the bounds into the same display units the user types in, so
                // isDataValid compares like with like.
                if(unit != null && unit.needsConversion())
                {
                    minAllowed = unit.convert(minAllowed.doubleValue());
                    maxAllowed = unit.convert(maxAllowed.doubleValue());
                    unit = unit.getAlternateUnits(unitsMap);
                }
                
                DecimalFormat numFormat = (DecimalFormat) NumberFormat.getNumberInstance();
                numFormat.setMinimumFractionDigits(decimalPlaces);
                numFormat.setMaximumFractionDigits(decimalPlaces);
                minVal = numFormat.format(minAllowed.doubleValue());
                maxVal = numFormat.format(maxAllowed.doubleValue());
                
                String label = "";
                if(unit != null)
                {
                    label = unit.getShortLabel();
                }
                boundsLabel.setText(label + " (" + minVal + " - " + maxVal + ")");
            }
        }
    }
    
    @Override
    void setTitleAndMessage()
    {
        setTitle(Messages.maxValueThresholdConfig);
        NbSensor sensor = getFirstNbSensor();
        // The message is set only when a sensor is present; the title is always set.
        if(sensor != null)
        {
            setMessage(Messages.maxValueThresholdMessage);
        }
    }
    
    @Override
    boolean isDataValid()
    {
        // Restrict user input to the number of decimal places given by
        // the sensor's increment value, and to the sensor's bounds if known.
        
        boolean isDataValid = true;
        
        // The pattern is built from decimalPlaces, so the accepted precision follows the sensor's
        // step.
        String regex = valuePattern(decimalPlaces);
        
        // With known bounds, the text must match the pattern and parse to a value inside the
        // inclusive range. With bounds 0 and 100 and one place, "100.0" passes and "100.5" fails.
        // A parse exception also marks the data invalid.
        if(minAllowed != null && maxAllowed != null)
        {
            if(maxText.getText().matches(regex))
            {
                try
                {
                    // Parses with the locale's number format, the same format used for the bounds
                    // in the message.
                    Number num = NumberFormat.getNumberInstance().parse(maxText.getText());
                    double maxValue = num.doubleValue();
                    
                    if(maxValue < minAllowed.doubleValue()
                            || maxValue > maxAllowed.doubleValue())
                    {
                        isDataValid = false;
                    }
                }
                catch (Exception e)
                {
                    isDataValid = false;
                }
            }
            else
            {
                isDataValid = false;
            }
            
            // Any failure in this branch opens one error dialog that states the allowed range and
            // the step, each formatted to decimalPlaces.
            if(!isDataValid)
            {
                DecimalFormat numFormat = (DecimalFormat) NumberFormat.getNumberInstance();
                numFormat.setMinimumFractionDigits(decimalPlaces);
                numFormat.setMaximumFractionDigits(decimalPlaces);
                String minVal = numFormat.format(minAllowed.doubleValue());
                String maxVal = numFormat.format(maxAllowed.doubleValue());
                
                MessageDialog.openError(Display.getDefault().getActiveShell(),
                                        Messages.invalidData,
                                        MessageFormat.format(Messages.maxValueErrorMessage,
                                                             new String[] { minVal, maxVal, incrementString, }));
            }
        }
        else
        {
            // Without bounds, the pattern check and the non-empty check are independent and each
            // opens its own dialog. An empty entry that also fails the pattern therefore shows two
            // dialogs.
            if(!maxText.getText().matches(regex))
            {
                isDataValid = false;
                MessageDialog.openError(Display.getDefault().getActiveShell(),
                                        Messages.invalidData,
                                        MessageFormat.format(Messages.maxUnknownBoundsErrorMessage,
                                                             new String[] { incrementString, }));
            }
            if(maxText.getText().length() <= 0)
            {
                isDataValid = false;
                MessageDialog.openError(Display.getDefault().getActiveShell(),
                                        Messages.invalidData,
                                        MessageFormat.format(Messages.maxUnknownBoundsErrorMessage,
                                                             new String[] { incrementString, }));
            }
        }
        
        return isDataValid;
    }
    
    @Override
    public String getDefaultThresholdName()
    {
        // Name given to a new threshold of this kind.
        return Messages.maxValueThreshold;
    }
}
