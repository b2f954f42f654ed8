/*
 * Recolours and relabels a BIRT chart while it renders, through two callbacks that the chart
 * engine invokes. Category-axis labels that hold integers are rewritten into range text. Each data
 * point's fill is set from its base value, in six bands that run from below 1 up to 5 and above.
 * The band colours come from message strings that getColor parses into red, green and blue parts.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.batteryage.scripts;

import com.obmenix.isxc.cannedreports.isxcentral.internal.Messages;

import org.eclipse.birt.chart.computation.DataPointHints;
import org.eclipse.birt.chart.model.attribute.AxisType;
import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Label;
import org.eclipse.birt.chart.script.ChartEventHandlerAdapter;
import org.eclipse.birt.chart.script.IChartScriptContext;
import org.eclipse.osgi.util.NLS;

public class BatteryAgeChartEventHandlerAdapter extends ChartEventHandlerAdapter {
    
        public void beforeDrawAxisLabel( Axis axis, Label label, IChartScriptContext icsc )
        {
            // Only text category axes are relabelled, and value axes keep their captions. Each
            // caption must parse as an integer, or parseInt throws NumberFormatException.
            if ( axis.getType( ) == AxisType.TEXT_LITERAL )
            {
                icsc.getExternalContext( );
                int rangeMin = Integer.parseInt(label.getCaption().getValue());
                
                // The caption is the band's lower bound. A caption of 0 gets the minimum-range
                // message bound with "1", and 5 gets the maximum-range message bound with "5". Any
                // other value n becomes "n-(n+1)", so 3 becomes "3-4".
                if(rangeMin == 0){                                        
                    label.getCaption().setValue(NLS.bind(Messages.envTempMinRangeAxisLabel, new Object[] { "1"}));
                    } 
                 else if(rangeMin == 5){
                     label.getCaption().setValue(NLS.bind(Messages.envTempMaxRangeAxisLabel, new Object[] { "5" }));
                 }
                 else{
                     label.getCaption().setValue(rangeMin + "-" +  ( 1 + Integer.parseInt(label.getCaption().getValue())));
                 }
     
                axis.setLabel( label );
            }

        }

        public void beforeDrawDataPoint( DataPointHints dph, Fill fill, IChartScriptContext icsc )
        {
            if ( fill instanceof ColorDefinition )
            {
                final ColorDefinition cd = (ColorDefinition) fill;
                final float  val = Float.parseFloat(dph.getBaseValue().toString());
                
                int[] fillColor = null;
                // The bands are half-open, so 2.7 takes the lightGreen colour and exactly 4 takes
                // orange. A NaN base value matches no branch, which leaves fillColor null and the
                // fill unchanged.
                if (val < 1) {
                    fillColor = getColor(Messages.schneiderGreen);                                    
                } 
                else if (val >= 1 && val < 2) {
                    fillColor = getColor(Messages.mediumGreen);
                }
                else if (val >= 2 && val < 3) {
                    fillColor = getColor(Messages.lightGreen);
                }  
                else if (val >= 3 && val < 4) { 
                    fillColor = getColor(Messages.yellow);
                }
                else if(val >= 4 && val < 5){
                    fillColor = getColor(Messages.orange);
                }
                else if(val>= 5){
                    fillColor = getColor(Messages.red);
                }
                
                if(fillColor != null){
                    cd.set(fillColor[0],fillColor[1],fillColor[2]);                     
                }
                
            }
            
        }
       
        /*
         * Takes a color comma seperated string and extracts 3 int values 
         * (red, green,blue) and stores them in an array of int and returns them 
         * @param The comma delimited string.
         */
        private int[] getColor(final String readColor){
            // A null string, or one that does not split into exactly three parts, yields {0,0,0},
            // which is black. The string "0,128,0" yields {0,128,0}, and a part that is not a
            // number throws NumberFormatException.
            int[] result = new int[3]; 
            String[] split = null;
            if(readColor != null){
                split = readColor.split(",");
                if(split.length == 3){
                    result[0]=  Integer.parseInt(split[0]);
                    result[1] =  Integer.parseInt(split[1]);
                    result[2] =  Integer.parseInt(split[2]); 
                }
            }
            return result;
        }
}
