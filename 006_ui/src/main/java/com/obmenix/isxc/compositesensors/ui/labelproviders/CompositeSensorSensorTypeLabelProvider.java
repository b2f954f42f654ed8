/*
 * Shows the display name of a composite sensor configuration's sensor type. It looks up the
 * matching type filter in the sensor service and takes that filter's label. Elements of any other
 * type get null text.
 */
package com.obmenix.isxc.compositesensors.ui.labelproviders;

import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider for the Sensor Type column
 */
public class CompositeSensorSensorTypeLabelProvider extends ColumnLabelProvider {

	/** Services looked up from the workbench */
	private final ISensorService ss; {
		ss = (ISensorService) PlatformUI.getWorkbench().getService(ISensorService.class);
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof CompositeSensorConfiguration) {
			return ss.getSensorTypeFilterFromClasspath( ((CompositeSensorConfiguration)element).getSensorType() ).getLabel();
		}
		return null;
	}

}
