/*
 * Scripts the runtime chart so that it shows runtime bands. For each label on a text axis, it
 * reads the caption as an integer and replaces it with a band label. A caption of 0 gets the
 * minimum label and 50 gets the maximum label. Any other value gets a ten-wide range label. For
 * each data point, it reads the base value, picks one of six colour bands ten units wide, and sets
 * the point's fill to that colour. Each colour comes from a message string of the form "r,g,b".
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.upsruntime.scripts;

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
 * This class is an event handler adapter.
 * 
 */
public class UPSRuntimeChartEventHandlerAdapter extends ChartEventHandlerAdapter {

	public void beforeDrawAxisLabel(Axis axis, Label label,
			IChartScriptContext icsc) {
		if (axis.getType() == AxisType.TEXT_LITERAL) {
			icsc.getExternalContext();
			// The caption must be plain integer text, or Integer.parseInt throws
			// NumberFormatException.
			int min_range = Integer.parseInt(label.getCaption().getValue());

			if (min_range == 0) {
				label.getCaption().setValue(NLS.bind(Messages.minRangeUPSRuntimeAxisLabel, "10")); //$NON-NLS-1$
			} else if (min_range == 50) {
				label.getCaption().setValue(NLS.bind(Messages.maxRangeUPSRuntimeAxisLabel, "50")); //$NON-NLS-1$
			} else {
				// min_range / 10 is integer division, so a caption of 27 gives 20 and a maximum of
				// 30, which yields the label for 20 to 30.
				long min_runtime_range = Math.round(Math.floor(min_range / 10) * 10), max_runtime_range = min_runtime_range
						+ 10;
				label.getCaption().setValue(NLS.bind(Messages.rangeUPSRuntimeAxisLabel, min_runtime_range, max_runtime_range));
			}
			// The edited label is set back on the axis so the new caption is drawn.
			axis.setLabel(label);
		}

	}

	public void beforeDrawDataPoint(DataPointHints dph, Fill fill,
			IChartScriptContext icsc) {

		if (fill instanceof ColorDefinition) {
			ColorDefinition cd = (ColorDefinition) fill;
			// The base value is parsed through its string form. For example, 35.5 falls in the 30
			// to 40 band. A negative value or NaN matches no branch, so the fill is left
			// unchanged.
			float currentRuntimeRange = Float.parseFloat(dph.getBaseValue().toString());
			int[] fillColor = null;

			if (currentRuntimeRange >= 0 && currentRuntimeRange < 10) {
				fillColor = getColor(Messages.red);
			} else if (currentRuntimeRange >= 10 && currentRuntimeRange < 20) {
				fillColor = getColor(Messages.orange);
			} else if (currentRuntimeRange >= 20 && currentRuntimeRange < 30) {
				fillColor = getColor(Messages.yellow);
			} else if (currentRuntimeRange >= 30 && currentRuntimeRange < 40) {
				fillColor = getColor(Messages.lightGreen);
			} else if (currentRuntimeRange >= 40 && currentRuntimeRange < 50) {
				fillColor = getColor(Messages.mediumGreen);

			} else if (currentRuntimeRange >= 50) {
				fillColor = getColor(Messages.schneiderGreen);
			}
			if (null != fillColor) {
				// This changes the chart's ColorDefinition in place rather than replacing the
				// fill.
				cd.set(fillColor[0], fillColor[1], fillColor[2]);
			}
		}
	}

	/**
	 * A null string, or one that does not split into exactly three parts, returns {0,0,0}. A part
	 * that is not an integer throws NumberFormatException.
	 */
	private int[] getColor(String readColor) {
		int[] result = new int[3];
		if (null == readColor || readColor.split(",").length != 3)
			return result;

		String[] split = readColor.split(",");
		if (split.length == 3) {
			result[0] = Integer.parseInt(split[0]);
			result[1] = Integer.parseInt(split[1]);
			result[2] = Integer.parseInt(split[2]);
		}
		return result;
	}

}
