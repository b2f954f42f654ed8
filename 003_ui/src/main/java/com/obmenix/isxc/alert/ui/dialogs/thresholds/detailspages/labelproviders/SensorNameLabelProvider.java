/*
 * Supplies the text for a viewer column whose rows are Pair elements, showing the display label of
 * the sensor held in each pair's first slot, or an empty string for any other element.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.labelproviders;

import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class SensorNameLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(final Object element) {
		String text = "";
		if(element instanceof Pair<?,?>) {
			// Requires first to be a non-null NbSensor.
			final NbSensor sensor = (NbSensor)(((Pair<?,?>)element).first);
			text = sensor.getDisplayLabel();
		}
		return text;
	}

}
