/*
 * Shows the current reading of the sensor behind a composite sensor configuration. It finds the
 * sensor by the configuration's custom sensor id together with its parent device id. It then
 * formats the value using a format request and calculation context from the units service. When
 * the element is not a configuration or the sensor cannot be found, the column shows the shared
 * unknown-value message.
 */
package com.obmenix.isxc.compositesensors.ui.labelproviders;

import com.obmenix.isxc.compositesensors.ui.Messages;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorCalculationContext;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

/** 
 * Label provider for the Last Value column
 */
public class CompositeSensorLastValueLabelProvider extends ColumnLabelProvider {

	/** Services looked up from the workbench */
	private final ISensorService sensorService; {
		sensorService = (ISensorService) PlatformUI.getWorkbench().getService(ISensorService.class);
	}
	private final IUnitsService unitsService; {
		unitsService = (IUnitsService) PlatformUI.getWorkbench().getService(IUnitsService.class);
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof CompositeSensorConfiguration) {
			String sensorId = ((CompositeSensorConfiguration)element).getCustomSensorId();
			String deviceId = ((CompositeSensorConfiguration)element).getCustomSensorParentId();			
			// The lookup needs both ids, the sensor id and the id of the device it belongs to.
			Sensor sensor = sensorService.getSensor( sensorId, deviceId );
			
			if ( sensor != null ) {
				// Format request and calculation context both come from the units service for this
				// particular sensor, so the text follows whatever units that service chooses.
				UserSensorFormatRequest ufr = unitsService.getUserSensorFormatRequest(sensor);
				SensorCalculationContext cc = unitsService.getSensorCalculationContext(sensor);
				return sensor.getDisplayValue(unitsService.getSensorValueCalculator(), null, cc, ufr);
			}
		}
		return Messages.unknownValue;
	}
}
