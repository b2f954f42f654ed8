/*
 * Builds a dialog page for a rate-of-decrease threshold on the first selected sensor. The user
 * enters how far the value may drop and the time window it may drop within, and the page writes
 * these to the policy as "decsize" and "timewin". createConfigurableValuesControls derives the
 * decimal places and step text from the sensor's increment, prefills both boxes from the existing
 * policy, and sets the allowed decrease range from the sensor's bounds. isDataValid checks the
 * decrease against that range and the window against MIN_TIME_VAL and MAX_TIME_VAL.
 * addThreshSpecifigSettings then reads both boxes back, parsing the window with Integer.parseInt,
 * so it relies on validation having passed first.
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

public class RateOfDecreaseThresholdConfigPage extends BaseThresholdConfigPageDialog
{
   /**
    * Policy key for the time window, and the text put in the box when the policy has no window
    * yet.
    */
   private static final String DURATION = "timewin";
   private static final String DEFAULT_DURATION = "60";
   /**
    * Sensor keys for the value bounds and step; the decrease key names the policy parameter this
    * page writes.
    */
   private static final String MAX_BOUND_PARAM = "nbMaxVal";
   private static final String MIN_BOUND_PARAM = "nbMinVal";
   private static final String INCREMENT_PARAM = "nbValInc";
   private static final String DECREASE_VAL_PARAM = "decsize";
   /**
    * Window limits checked in isDataValid and quoted in its error message.
    */
   private static final int MIN_TIME_VAL = 60;
   private static final int MAX_TIME_VAL = 7200;  
   
   private Text maxText;
   /**
    * Allowed decrease range in display units: 0 up to the width of the sensor's bounds, set in
    * setMaxBoundsLabel. Both stay null when the sensor lacks either bound.
    */
   private Number minAllowed;
   private Number maxAllowed;
   private int decimalPlaces;
   private String incrementString;
   private Text timeText;

   /**
    * Constructor
    * @param parentShell - dialog's parent shell
    */
   public RateOfDecreaseThresholdConfigPage(Shell parentShell)
   {
      super(parentShell);
   }

   /**
    * This method sets the title of the dialog
    *
    * @param newShell - the dialog's shell     
    */
   @Override
   protected void configureShell(Shell newShell)
   {
      super.configureShell(newShell);
      newShell.setText(Messages.rateOfDecreaseThresholdConfig);
   }

   /**
    * This method saves the user's selections to the policy.
    * 
    * @param policyBlock - the policy we're building
    */
   @Override
   void addThreshSpecifigSettings(NbPolicyBlock policyBlock)
   {
      // Updates the existing decrease parameter in place, or adds one, using the text converted
      // back to stored units by getMaxValue.
      Parameter param = policyBlock.getParameter(DECREASE_VAL_PARAM);
      if(param != null)
      {
         ((DoubleType)param.getSetting()).setValue(getMaxValue());
      }
      else
      {
         policyBlock.addParameter(DECREASE_VAL_PARAM, new DoubleType(getMaxValue()));
      }
      // The window text is parsed with Integer.parseInt and stored as a DoubleType. Non-digit text
      // would throw here, which the digits-only check in isDataValid rules out when it has passed.
      param = policyBlock.getParameter(DURATION);
      if(param != null)
      {
         ((DoubleType)param.getSetting()).setValue(Integer.parseInt(timeText.getText()));
      }
      else
      {
         policyBlock.addParameter(DURATION, new DoubleType(Integer.parseInt(timeText.getText())));
      }
   }

   /**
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
      // Same digit rules as the range page: an increment of 0.5 gives one place, and 1 or more
      // gives none with a step of "1".
      decimalPlaces = 1;
      incrementString = ".1";
      NbSensor sensor = getFirstNbSensor();
      if(sensor != null && sensor.get(INCREMENT_PARAM) != null)
      {
         Double increment = ((NumberType)sensor.get(INCREMENT_PARAM)).doubleValue();
         incrementString = increment.toString();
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
      // Formats the step with exactly decimalPlaces digits in the default locale for use in the
      // error messages.
      DecimalFormat numFormat = (DecimalFormat)NumberFormat.getNumberInstance();
      numFormat.setMinimumFractionDigits(decimalPlaces);
      numFormat.setMaximumFractionDigits(decimalPlaces);        
      incrementString = numFormat.format(Double.parseDouble(incrementString));  

      Label maxLabel = new Label(comp, SWT.SHADOW_OUT);
      maxLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
      maxLabel.setText(Messages.maximumDecrease);

      maxText = new Text(comp, SWT.BORDER | SWT.RIGHT);
      GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
      WidgetUtils.setGridDataBoundsForNumbers(gd, 15);// 15 characters should be enough for most numbers.
      maxText.setLayoutData(gd);
      // Prefills the decrease from the stored policy value; the box stays empty when there is
      // none.
      setMaxText(maxText);
      maxText.setData("name", "maxdecreasetext");

      Label maxBoundsLabel = new Label(comp, SWT.SHADOW_OUT);
      maxBoundsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
      // Besides setting the label, this sets minAllowed and maxAllowed, which isDataValid depends
      // on.
      setMaxBoundsLabel(maxBoundsLabel);
      maxBoundsLabel.setData("name", "maxdecreaselabel");

      Label timeLabel = new Label(comp, SWT.SHADOW_OUT);
      timeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
      timeLabel.setText(Messages.timePeriod);

      timeText = new Text(comp, SWT.BORDER | SWT.RIGHT);
      gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
      WidgetUtils.setGridDataBoundsForNumbers(gd, 15);// 15 characters should be enough for most numbers.            
      timeText.setLayoutData(gd);
      setTimeText(timeText);
      timeText.setData("name", "timeperioddecreasetext");

      Label timeBoundsLabel = new Label(comp, SWT.SHADOW_OUT);
      timeBoundsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
      // The window's bounds text is a fixed message, not derived from the sensor.
      timeBoundsLabel.setText(Messages.rateTimeBounds);
      timeBoundsLabel.setData("name", "timeperioddecreaselabel");

      WidgetUtils.addTabHighlighting(parent);
   }

   /**
    * The stored decrease is converted with the two-argument convert when the unit needs
    * conversion, then formatted with the sensor's printf format. This mirrors getMaxValue, which
    * uses the same two-argument form in the other direction.
    */
   private void setMaxText(Text text)
   {
      NbPolicyBlock policyBlock = getFirstPolicyBlock();
      NbSensor sensor = getFirstNbSensor();

      if(sensor != null && policyBlock != null)
      {
         Map<String, NbUnits> unitsMap = thresholdsService.getSensorUnits(sensor.getGuid());
         NbUnits unit = sensor.getUnits(unitsMap);
         NumberType num = null;
         if(policyBlock.getParameter(DECREASE_VAL_PARAM) != null)
         {
            num = (NumberType)policyBlock.getParameter(DECREASE_VAL_PARAM).getSetting();
         }
         if(num != null)
         {            
            double doubleValue = num.doubleValue();
            if(unit != null && unit.needsConversion()) // Sensor can display either imperial or metric
            {
               doubleValue = unit.convert(num.doubleValue(), true);                    
            }   
            Formatter formatter = new Formatter();
            String val = formatter.format(sensor.getPrintfFormat(), doubleValue).toString();
            text.setText(val);            
         }
      }
   }

   /**
    * Shows the stored window's string form, or "60" when the policy has none. Without a sensor or
    * policy block the box stays empty, and isDataValid then rejects it because the digits-only
    * pattern needs at least one digit.
    */
   private void setTimeText(Text text)
   {
      NbPolicyBlock policyBlock = getFirstPolicyBlock();
      NbSensor sensor = getFirstNbSensor();
      if(sensor != null && policyBlock != null)
      {
         DoubleType timeValue = null;
         Parameter param = policyBlock.getParameter(DURATION);
         if(param != null)
         {
            timeValue = (DoubleType)param.getSetting();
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
    * If parseValue throws, value stays 0, and that 0 still goes through conversion. Without a
    * sensor it returns 0 without reading the box.
    */
   private double getMaxValue()
   {
      Number num;
      double value = 0;
      NbSensor sensor = getFirstNbSensor();
      if(sensor != null)
      {
         Map<String, NbUnits> unitsMap = thresholdsService.getSensorUnits(sensor.getGuid());
         NbUnits unit = sensor.getUnits(unitsMap);
         try
         {
            num = parseValue(maxText.getText());
            value = num.doubleValue();
         }
         catch(Exception e)
         {            
         }
         if(unit != null && unit.needsConversion())
         {
            NbUnits newUnits = unit.getAlternateUnits(unitsMap);
            value = newUnits.convert(value, true);
         }
      }
      return value;
   }

   /**
    * Sets the max-min range label on the page
    */
   private void setMaxBoundsLabel(Label boundsLabel)
   {
      // Unlike the range page, the sensor's bounds become a range for the size of a drop. After
      // conversion to display units, maxAllowed becomes their distance and minAllowed becomes 0.
      // Bounds of -10 and 40 with one place give the unit label followed by " (0.0 - 50.0)".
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
               unit = unit.getAlternateUnits(unitsMap);
            }
            // Math.abs keeps the width positive even if the minimum bound exceeds the maximum.
            maxAllowed = Math.abs(maxAllowed.doubleValue() - minAllowed.doubleValue());
            minAllowed = 0; // don't allow it to go below zero.            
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
      setTitle(Messages.rateOfDecreaseThresholdConfig);
      NbSensor sensor = getFirstNbSensor();
      if(sensor != null)
      {
         setMessage(Messages.rateOfDecreaseThresholdMessage);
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

      String regex = valuePattern(decimalPlaces);
      // With known bounds, the decrease must match the pattern, parse, and lie within 0 to
      // maxAllowed inclusive; any failure opens one error with those bounds and the step.
      if(minAllowed != null && maxAllowed != null)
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
         if(!isDataValid)
         {
            DecimalFormat numFormat = (DecimalFormat)NumberFormat.getNumberInstance();
            numFormat.setMinimumFractionDigits(decimalPlaces);
            numFormat.setMaximumFractionDigits(decimalPlaces);
            String minVal = numFormat.format(minAllowed.doubleValue());
            String maxVal = numFormat.format(maxAllowed.doubleValue());
            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData, 
                  MessageFormat.format(Messages.maxValueErrorMessage, minVal, maxVal, incrementString));
         }
      }
      else
      {
         // Without bounds, only the form of the value is checked, and each failing check opens its
         // own error dialog.
         if(!maxText.getText().matches(regex)) // this will catch letters and spaces in the text box.
         {
            isDataValid = false;
            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData, 
                  MessageFormat.format(Messages.maxUnknownBoundsErrorMessage, incrementString));                  
         }
         if(maxText.getText().length() <= 0)
         {
            isDataValid = false;
            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData, 
                  MessageFormat.format(Messages.maxUnknownBoundsErrorMessage, incrementString));                  
         }
      }          

      // The window is checked only after the decrease passed, so at most one of the two value
      // checks reports an error.
      if(isDataValid)
      {
         // Digits only, at least one, so signs, decimals, spaces and empty text fail: "90" passes,
         // while "90.5" and "-60" fail.
         regex = "\\b\\d+\\b"; // to check if it's number                     
         if(timeText.getText().matches(regex)) // this will catch letters and spaces in the text box.
         {         
            // isAbove runs first, and Integer.parseInt runs only when it returns false. A window
            // of 30, for example, reaches parseInt and is rejected for being under MIN_TIME_VAL.
            if(isAbove(timeText.getText(), MAX_TIME_VAL) || 
                  Integer.parseInt(timeText.getText()) < MIN_TIME_VAL)
            {
               isDataValid = false;
               MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData, 
                     MessageFormat.format(Messages.timePeriodErrorMessage, 
                           Integer.toString(MIN_TIME_VAL), Integer.toString(MAX_TIME_VAL)));
            }
         }
         else
         {
            isDataValid = false;
            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.invalidData, 
                  MessageFormat.format(Messages.timePeriodErrorMessage, 
                        Integer.toString(MIN_TIME_VAL), Integer.toString(MAX_TIME_VAL)));
         }     
      }
      return isDataValid;
   }

   @Override
   public String getDefaultThresholdName()
   {      
      // Name offered for a new threshold of this kind.
      return Messages.rateOfDecreaseThreshold;
   }

}
