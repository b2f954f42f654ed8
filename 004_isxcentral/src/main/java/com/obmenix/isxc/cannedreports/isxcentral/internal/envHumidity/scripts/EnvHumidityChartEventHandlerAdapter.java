/*
 * Formats the humidity histogram chart for BIRT. Labels on text axes are rewritten as ten-unit
 * ranges. Every data point drawn with a plain colour fill is recoloured from a comma-separated
 * colour message string, which getColor turns into red, green and blue components.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.envHumidity.scripts;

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

/**
 * ChartEventHandlerAdapter will be used to format the chart.
 * 
 */
public class EnvHumidityChartEventHandlerAdapter extends ChartEventHandlerAdapter
{

    /**
     * Replaces BIRT's default x axis label of the histogram bins with a range label spanning ten
     * units.
     */
    @Override
    public void beforeDrawAxisLabel(Axis axis, Label label, IChartScriptContext icsc)
    {
        if (axis.getType() == AxisType.TEXT_LITERAL)
        {
            icsc.getExternalContext();

            // The caption must be a plain integer. For 37, integer division gives 37 / 10 = 3, so
            // min is 30 and max is 40, and the message pattern is filled with those two bounds.
            int rangeMin = Integer.parseInt(label.getCaption().getValue());

            long min = Math.round(Math.floor(rangeMin / 10) * 10);
            long max = min + 10;

            label.getCaption().setValue(
                NLS.bind(Messages.envHumidityAxisRangeLabel, min, max));
            axis.setLabel(label);
        }
    }

    @Override
    public void beforeDrawDataPoint(DataPointHints dph, Fill fill, IChartScriptContext icsc)
    {
        // Only solid colour fills are recoloured; any other kind of fill keeps the colour BIRT
        // gave it.
        if (fill instanceof ColorDefinition)
        {
            ColorDefinition cd = (ColorDefinition) fill;
            int[] fillColor = getColor(Messages.schneiderGreen);
            if (fillColor != null)
            {
                cd.set(fillColor[0], fillColor[1], fillColor[2]);
            }
        }
    }

    /**
     * Parses a triple such as "12,34,56" into {12, 34, 56}. A null string, or one that does not
     * split into exactly three parts, yields {0, 0, 0}. A part that is not a bare integer, such as
     * one with spaces, makes Integer.parseInt throw NumberFormatException.
     */
    private int[] getColor(String readColor)
    {
        int[] result = new int[3];
        if (readColor == null || readColor.split(",").length != 3)
        {
            return result;
        }
        else
        {
            String[] split = readColor.split(",");

            if (split.length == 3)
            {
                result[0] = Integer.parseInt(split[0]);
                result[1] = Integer.parseInt(split[1]);
                result[2] = Integer.parseInt(split[2]);
            }
        }

        return result;
    }

}
