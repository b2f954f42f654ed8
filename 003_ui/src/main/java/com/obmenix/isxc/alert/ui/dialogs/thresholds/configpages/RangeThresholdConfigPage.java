/*
 * Builds a dialog page where the user enters a minimum and a maximum for a range threshold on the
 * first selected sensor, then writes them into the policy block as the "min" and "max" parameters.
 * createConfigurableValuesControls works out the decimal places and the step text from the
 * sensor's increment. It also prefills both text boxes from the existing policy in display units
 * and fills the bounds labels, which set minAllowed and maxAllowed as a side effect. isDataValid
 * checks the typed values against those display-unit bounds and against each other.
 * addThreshSpecifigSettings then reads them back through getValue, so the controls must be created
 * before validation or saving.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.datatype.DoubleType;
import com.netbotz.parser.datatype.NumberType;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.NbPolicyBlock.Parameter;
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

public class RangeThresholdConfigPage extends BaseThresholdConfigPageDialog
{
   /**
    * Sensor keys for the allowed bounds and the value step; the two keys after them name the
    * policy parameters this page reads and writes.
    */
   private static final String MAX_BOUND_PARAM = "nbMaxVal";
   private static final String MIN_BOUND_PARAM = "nbMinVal";
   private static final String INCREMENT_PARAM = "nbValInc";
   private static final String MAX_VAL_PARAM = "max";
   private static final String MIN_VAL_PARAM = "min";
   private Text maxText;
   private Text minText;
   /**
    * Allowed bounds in display units, set by setBoundsLabel during control creation. They stay
    * null when the sensor lacks either bound, and isDataValid then checks only the format of the
    * values, not their range.
    */
   private Number minAllowed;
   private Number maxAllowed;
   /**
    * Fraction digits used for the bounds text, the step text and the input pattern in isDataValid.
    */
   private int decimalPlaces;
   /**
    * Step text shown in the error messages, formatted with decimalPlaces digits.
    */
   private String incrementString;

   /**
    * Constructor
    * @param parentShell - dialog's parent shell
    */
   public RangeThresholdConfigPage(Shell parentShell)
   {
      super(parentShell);
   }

   /**
    *
    * This method sets the title of the dialog
    *
    * @param newShell - the dialog's shell
    */
   @Override
   protected void configureShell(Shell newShell)
   {
      super.configureShell(newShell);
      newShell.setText(Messages.rangeValueThresholdConfig);
   }

   /**
    *
    * This method saves the user's selections to the policy.
    *
    * @param policyBlock - the policy we're building
    */
   @Override
   void addThreshSpecifigSettings(NbPolicyBlock policyBlock)
   {
      // Updates the existing min parameter in place when the policy already has one, otherwise
      // adds a new DoubleType. Either way the value is read from the text box and converted back
      // to stored units by getValue.
      Parameter param = policyBlock.getParameter(MIN_VAL_PARAM);
      if(param != null)
      {
         ((DoubleType)param.getSetting()).setValue(getValue(true));
      }
      else
      {
         policyBlock.addParameter(MIN_VAL_PARAM, new DoubleType(getValue(true)));
      }
      // Same update-or-add for the max parameter, using the maximum text box.
      param = policyBlock.getParameter(MAX_VAL_PARAM);
      if(param != null)
      {
         ((DoubleType)param.getSetting()).setValue(getValue(false));
      }
      else
      {
         policyBlock.addParameter(MAX_VAL_PARAM, new DoubleType(getValue(false)));
      }
   }

   /**
    *
    * This method creates the values and bounds controls for the dialog.
    * This page has two text boxes that get populated with values from the
    * system, and labels that get populated with bounds information.
    *
    * @param parent - the dialog.  Used to create a Composite for the controls
    */
   @Override
   void createConfigurableValuesControls(Composite parent)
   {
      Composite comp = new Composite(parent, SWT.NONE);
      comp.setLayout(new GridLayout(3, false));
      comp.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));

      // Defaults used when there is no sensor or the sensor has no increment: one decimal place
      // and a step of ".1".
      decimalPlaces = 1;
      incrementString = ".1";
      NbSensor sensor = getFirstNbSensor();
      if(sensor != null && sensor.get(INCREMENT_PARAM) != null)
      {
         Double increment = ((NumberType)sensor.get(INCREMENT_PARAM)).doubleValue();
         incrementString = increment.toString();
         // Worked example: an increment of 0.25 prints as "0.25", the text after the point is
         // "25", so decimalPlaces becomes 2. An increment of 5 takes the else branch, giving 0
         // places and the step text "1" whatever the real increment is.
         if(increment < 1) // typical case is one decimal place, but scale with increment just to be sure
         {
            String decimalString = Double.toString(increment);
            if(decimalString.indexOf('.') != -1)
            {
               decimalPlaces = decimalString.substring(decimalString.indexOf('.') + 1).length();
            }
         }
         else // works best with no decimal places
         {
            decimalPlaces = 0;
            incrementString = "1";
         }

      }
      // Reformats the step with exactly decimalPlaces digits in the default locale. In a locale
      // with a period separator, ".1" becomes "0.1" and 0.25 stays "0.25".
      DecimalFormat numFormat = (DecimalFormat)NumberFormat.getNumberInstance();
      numFormat.setMinimumFractionDigits(decimalPlaces);
      numFormat.setMaximumFractionDigits(decimalPlaces);        
      incrementString = numFormat.format(Double.parseDouble(incrementString));

      Label minLabel = new Label(comp, SWT.SHADOW_OUT);
      minLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
      minLabel.setText(Messages.minimum);

      minText = new Text(comp, SWT.BORDER | SWT.RIGHT);
      GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
      WidgetUtils.setGridDataBoundsForNumbers(gd, 15);// 15 characters should be enough for most numbers.
      minText.setLayoutData(gd);
      // Prefills the box from the stored min. It stays empty when there is no sensor, no policy
      // block or no min parameter.
      setText(minText, true);
      minText.setData("name", "rangemintext");

      Label minBoundsLabel = new Label(comp, SWT.SHADOW_OUT);
      minBoundsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
      // Besides setting the label, this sets minAllowed and maxAllowed; the later call for the max
      // label computes the same values again.
      setBoundsLabel(minBoundsLabel);
      minBoundsLabel.setData("name", "minboundslabel");

      Label maxLabel = new Label(comp, SWT.SHADOW_OUT);
      maxLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
      maxLabel.setText(Messages.maximum);

      maxText = new Text(comp, SWT.BORDER | SWT.RIGHT);
      gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
      WidgetUtils.setGridDataBoundsForNumbers(gd, 15);// 15 characters should be enough for most numbers.
      maxText.setLayoutData(gd);
      setText(maxText, false);
      maxText.setData("name", "rangemaxtext");

      Label maxBoundsLabel = new Label(comp, SWT.SHADOW_OUT);
      maxBoundsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
      setBoundsLabel(maxBoundsLabel);
      maxBoundsLabel.setData("name", "maxboundslabel");

      WidgetUtils.addTabHighlighting(parent);
   }

   /**
    * Shows a stored min or max in display units. The policy value is converted with the sensor's
    * unit when that unit needs conversion, then formatted with the sensor's printf format. For
    * example, a format of "%.1f" shows a stored 20 as "20.0".
    */
   private void setText(Text text, boolean isMinValText)
   {
      NbPolicyBlock policyBlock = getFirstPolicyBlock();
      NbSensor sensor = getFirstNbSensor();
      if(sensor != null && policyBlock != null)
      {
         Map<String, NbUnits> unitsMap = thresholdsService.getSensorUnits(sensor.getGuid());
         NbUnits unit = sensor.getUnits(unitsMap);
         NumberType num = null;
         if(isMinValText)
         {
            if(policyBlock.getParameter(MIN_VAL_PARAM) != null)
            {
               num = (NumberType)policyBlock.getParameter(MIN_VAL_PARAM).getSetting();
            }
         }
         else
         {
            if(policyBlock.getParameter(MAX_VAL_PARAM) != null)
            {
               num = (NumberType)policyBlock.getParameter(MAX_VAL_PARAM).getSetting();
            }
         }
         if(num != null)
         {            
            double doubleValue = num.doubleValue();
            if(unit != null && unit.needsConversion()) // Sensor can display either imperial or metric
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
    * Reverses setText. It parses the text box with the default locale's number format and falls
    * back to 0 on any parse error. When the sensor's unit needs conversion, it converts through
    * the alternate units so the result is in the units the policy stores. Without a sensor it
    * returns 0 without reading the text box.
    */
   private double getValue(boolean isMinVal)
   {
      Number num;
      double value = 0;
      NbSensor sensor = getFirstNbSensor();
      if(sensor != null)
      {
         Map<String, NbUnits> unitsMap = thresholdsService.getSensorUnits(sensor.getGuid());
         NbUnits unit = sensor.getUnits(unitsMap);
         num = null;
         try
         {
            if(isMinVal)
            {
               num = NumberFormat.getNumberInstance().parse(minText.getText());
            }
            else
            {
               num = NumberFormat.getNumberInstance().parse(maxText.getText());                  
            }
         }
         catch(Exception e)
         {
            num = 0;
         }
         value = num.doubleValue();
         if(unit != null && unit.needsConversion())
         {
            NbUnits newUnits = unit.getAlternateUnits(unitsMap);
            value = newUnits.convert(value);
         }
      }
      return value;
   }

   /**
    * Sets the max-min range label on the page
    */
   private void setBoundsLabel(Label boundsLabel)
   {
      // When the sensor carries both bounds, they are converted to display units, kept in
      // minAllowed and maxAllowed, and shown with decimalPlaces digits after the unit's short
      // label. Bounds 0 and 50 with one place give the label followed by " (0.0 - 50.0)". Without
      // both bounds, only the unit label is shown and the allowed fields keep their previous
      // values.
      NbSensor sensor = getFirstNbSensor();
      if(sensor != null)
      {
         Map<String, NbUnits> unitsMap = thresholdsService.getSensorUnits(sensor.getGuid());
         NbUnits unit = sensor.getUnits(unitsMap);          
         String minVal = "";
         String maxVal = "";
         if(sensor.get(MIN_BOUND_PARAM) != null && sensor.get(MAX_BOUND_PARAM) != null)
         {
            minAllowed = ((NumberType)sensor.get(MIN_BOUND_PARAM)).getNumberValue();
            maxAllowed = ((NumberType)sensor.get(MAX_BOUND_PARAM)).getNumberValue();
            if(unit != null && unit.needsConversion()) // Sensor can display either imperial or metric
            {
               minAllowed = unit.convert(minAllowed.doubleValue());
               maxAllowed = unit.convert(maxAllowed.doubleValue());
               // The numbers are now in the alternate units, so the label must name those units
               // rather than the sensor's own.
               unit = unit.getAlternateUnits(unitsMap);
            }        
            DecimalFormat numFormat = (DecimalFormat)NumberFormat.getNumberInstance();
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
         else
         {
            String label = "";
            if(unit != null) 
            {
               // Same switch to the alternate units as above, so the label matches the units the
               // user types in.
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
      setTitle(Messages.rangeValueThresholdConfig);
      // The title is always set, but the explanatory message only when a sensor is selected.
      NbSensor sensor = getFirstNbSensor();
      if(sensor != null)
      {
         setMessage(Messages.rangeThresholdMessage);
      }
   }
   
   /**
    *
    * This method checks the data in the text boxes on the dialog.
    * If errors are detected, the user is presented with an 
    * error dialog with a description of the problem.
    *
    * @return true if the data is valid, false otherwise.
    */
   @Override
   boolean isDataValid()
   {
      boolean isDataValid = true;
      
      // Worked example: with decimalPlaces 1 and a period as the locale's decimal separator the
      // pattern accepts "12.5", "-3.0" and "125" but
      // rejects "12.55", "1e3" and " 5". With 0 places it also accepts "12." and an empty string,
      // so emptiness needs its own check.
      String regex = valuePattern(decimalPlaces);
      
      // With known bounds, the minimum is checked first and the maximum only if the minimum
      // passed. Each must match the pattern, parse, and lie within minAllowed to maxAllowed
      // inclusive. Any failure opens a single error naming the formatted bounds and the step.
      if(minAllowed != null && maxAllowed != null)
      {
         if(minText.getText().matches(regex)) // this will catch letters and spaces in the text box.
         {
            try
            {
               Number num = NumberFormat.getNumberInstance().parse(minText.getText());  
               double minValue = num.doubleValue();
               if(minValue < minAllowed.doubleValue() || minValue > maxAllowed.doubleValue())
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
         if(isDataValid)
         {
            if(maxText.getText().matches(regex)) // this will catch letters and spaces in the text box.
            {
               try
               {
                  Number num = NumberFormat.getNumberInstance().parse(maxText.getText());                     
                  double maxValue = num.doubleValue();
                  if(maxValue < minAllowed.doubleValue() || maxValue > maxAllowed.doubleValue())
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
         }
         if(!isDataValid)
         {
            DecimalFormat numFormat = (DecimalFormat)NumberFormat.getNumberInstance();
            numFormat.setMinimumFractionDigits(decimalPlaces);
            numFormat.setMaximumFractionDigits(decimalPlaces);
            // Bounds are formatted with the same digit count as the labels, so the message quotes
            // the numbers the user saw.
            String minVal = numFormat.format(minAllowed.doubleValue());
            String maxVal = numFormat.format(maxAllowed.doubleValue());
            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData, 
                  MessageFormat.format(Messages.rangeErrorMessage,minVal, maxVal, incrementString));
         }
      }
      else
      {
         // Without bounds, only the form of the values is checked, and each failing check opens
         // its own error dialog.
         if(!minText.getText().matches(regex) || !maxText.getText().matches(regex)) // this will catch letters and spaces in the text box.
         {
            isDataValid = false;
            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData, 
                  MessageFormat.format(Messages.rangeUnknownBoundsErrorMessage, incrementString));
         }
         if(minText.getText().length() <= 0 || maxText.getText().length() <= 0)
         {
            isDataValid = false;
            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData, 
                  MessageFormat.format(Messages.rangeUnknownBoundsErrorMessage, incrementString));                  
         }
      }          
      // Now check to make sure the maximum value is greater than the minimum value.
      if(isDataValid)
      {
         try
         {
            // Both texts are parsed again here because the unknown-bounds branch never parsed
            // them.
            Number num = NumberFormat.getNumberInstance().parse(maxText.getText());                     
            double maxValue = num.doubleValue();              
            num = NumberFormat.getNumberInstance().parse(minText.getText());  
            double minValue = num.doubleValue();            
            // Equal values fail too: a min of 10.0 and a max of 10.0 are rejected because the
            // maximum must be strictly greater.
            if((maxValue  <= minValue))
            {
               isDataValid = false;
               MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData, 
                     Messages.rangeMaxLessThanMinError);
            }  
         }
         catch(Exception e)
         {
            isDataValid = false;
         } 
      }
      
      return isDataValid;
   }

   @Override
   public String getDefaultThresholdName()
   {
      // Name offered for a new threshold of this kind.
      return Messages.rangeValueThreshold;
   }
}
