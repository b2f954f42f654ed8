/*
 * Recolours chart data points just before BIRT draws them: each colour fill is set to an RGB value
 * parsed from a comma-separated string in Messages.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.inventory.scripts;

import com.obmenix.isxc.cannedreports.isxcentral.internal.Messages;

import org.eclipse.birt.chart.computation.DataPointHints;
import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.script.ChartEventHandlerAdapter;
import org.eclipse.birt.chart.script.IChartScriptContext;

public class InventoryChartEventHandlerAdapter extends ChartEventHandlerAdapter {
	// Fills every data point with the colour configured in Messages.
	@Override
	public void beforeDrawDataPoint(DataPointHints dph, Fill fill, IChartScriptContext icsc) {
		
		// Only ColorDefinition fills can take an RGB value, so any other kind of Fill is left
		// unchanged.
		if (fill instanceof ColorDefinition) {
			ColorDefinition cd = (ColorDefinition) fill;

			int[] fillColor = getColor(Messages.schneiderGreen);
			
			// Set the Color to the requested Color.
			if (fillColor != null) {
				cd.set(fillColor[0], fillColor[1], fillColor[2]);
			}
		}
	}
	
	/**
	 * Parses "r,g,b" into three ints. For example, "10,20,30" gives {10,20,30}. A null string, or
	 * one that does not split into exactly three parts, leaves {0,0,0}, so the points are drawn
	 * black. A part such as " 20" or "x" makes Integer.parseInt throw NumberFormatException.
	 */
	private int[] getColor(String readColor) {
		int[] result = new int[3];

		if (readColor != null) {
			if (readColor.split(",").length == 3) {
				String[] split = readColor.split(",");
				if (split.length == 3) {
					result[0] = Integer.parseInt(split[0]);
					result[1] = Integer.parseInt(split[1]);
					result[2] = Integer.parseInt(split[2]);
				}
			}
		}
		
		return result;
	}
}
