package com.obmenix.isxc.cannedreports.isxcentral.internal.envtemperature.scripts;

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
 * EnvTemperatureChartEventHandlerAdapter - Customizes the axis labels and bar colors of the environment temperature chart
 *
 *
 * Note: This class is referenced in the RPTDESIGN file, do not change the package or name
 */
public class EnvTemperatureChartEventHandlerAdapter extends ChartEventHandlerAdapter {

	/**
	 * Customize Runtime Data before drawing axis label
	 * @param axis- The axis to modify text
	 * @param label- The label to be changed
	 * @param icsc- IChartScriptContext
	 */
	@Override
	public void beforeDrawAxisLabel(Axis axis, Label label, IChartScriptContext icsc) {
		// Only the text (category) axis labels are rewritten. Value-axis labels keep their
		// captions.
		if (axis.getType() == AxisType.TEXT_LITERAL) {
			icsc.getExternalContext();

			// The caption must be an integer, or a NumberFormatException is thrown.
			int rangeMin = Integer.parseInt(label.getCaption().getValue());

			// -1 marks the below-range bucket and 100 marks the top bucket.
			if (rangeMin == -1) {
				label.getCaption().setValue(NLS.bind(Messages.envTempMinRangeAxisLabel,  new Object[]{"0"}));
			} else if (rangeMin == 100) {
				label.getCaption().setValue(NLS.bind(Messages.envTempMaxRangeAxisLabel, new Object[]{"100"}));
			} else {
				// Buckets are 20 wide, starting at 0, 20, 40, 60 and 80. A caption of 45 becomes
				// the 40 to 60 label. Values such as 150 or -5 keep their original caption.
				for (int i = 0; i <= 80; i += 20) {
					if (i <= rangeMin && rangeMin < i + 20) {
						label.getCaption().setValue(NLS.bind(Messages.rangeUPSRuntimeAxisLabel, new Object[]{String.valueOf(i), String.valueOf(i + 20)}));
					}
				}
			}
			axis.setLabel(label);
		}
	}

	/**
	 * Maps the color of the bar on the BirtChart based on the value of the bar.
	 */
	@Override
		public void beforeDrawDataPoint(DataPointHints dph, Fill fill, IChartScriptContext icsc) {
			if (fill instanceof ColorDefinition) {
				ColorDefinition cd = (ColorDefinition) fill;
				// The base value must parse as a float. Below 0 is blue, 100 or more is red, and
				// anything else is green.
				float val = Float.parseFloat(dph.getBaseValue().toString());

				int[] fillColor = null;
				if (val < 0) {
					fillColor = getColor(Messages.blue);
				} else if (val >= 100) {
					fillColor = getColor(Messages.red);
				} else {
					fillColor = getColor(Messages.schneiderGreen);
				}

				// getColor never returns null. A malformed color string gives black (0,0,0).
				if(fillColor != null){
					cd.set(fillColor[0], fillColor[1], fillColor[2]);
				}
			}
		}

	/**
	 * Method so that a readable string of numbers can split into associated
	 * color values for the definition for the dataset
	 *
	 * @param readColor comma separated red, green and blue values
	 * @return the three color values, all zero if the string is not in that form
	 */
	private int[] getColor(String readColor) {

		int[] result = new int[3];
		// Expects three comma-separated integers, such as "0,128,0". Spaces around a number cause
		// a NumberFormatException.
		if (readColor != null && readColor.split(",").length == 3) {
			String[] split = readColor.split(",");
			if (split.length == 3) {
				result[0] = Integer.parseInt(split[0]);
				result[1] = Integer.parseInt(split[1]);
				result[2] = Integer.parseInt(split[2]);
			}
		}

		return result;
	}


}
