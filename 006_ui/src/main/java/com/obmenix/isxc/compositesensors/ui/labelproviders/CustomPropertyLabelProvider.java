/*
 * Shows the value of one custom property for rows that are sensors or devices. The property is
 * fixed at construction by its id and by whether it belongs to devices or sensors. getText chooses
 * which object id to look up from the row type and that association type. Any row without a
 * matching property shows an empty string.
 */
package com.obmenix.isxc.compositesensors.ui.labelproviders;

import com.obmenix.isxc.customproperties.model.services.ICustomPropertyService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.model.customprops.CustomProperty;
import com.netbotz.model.report.ICustomPropertyColumn;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider for a custom property column
 */
public class CustomPropertyLabelProvider extends ColumnLabelProvider {

	/** Services looked up from the workbench */
	private final ICustomPropertyService customPropertyService;
	/**
	 * Id of the property this column displays; the same for every row.
	 */
	private final String							customPropertyId;
	/**
	 * Decides whose id is used in the lookup: the owning device's or the sensor's own.
	 */
	private final ICustomPropertyColumn.AssociationType					type;
	
	/**
	 * Public constructor
	 * @param customPropertyId
	 * @param type The type of object the custom property is associated with, can be 'Device' or 'Sensor'
	 */
	public CustomPropertyLabelProvider(String customPropertyId, ICustomPropertyColumn.AssociationType type) {
			
		this.type = type;
		this.customPropertyId = customPropertyId;
		
		customPropertyService = (ICustomPropertyService) PlatformUI.getWorkbench().
											getService(ICustomPropertyService.class);
	}
	
	@Override
	public String getText(Object element) {
			
		// An empty string, not null, is the fallback for other elements and for missing
		// properties.
		String result = "";
		
		if(element instanceof Sensor) {
			Sensor sensor = (Sensor)element;
			CustomProperty customProperty = null;
			
			if (type.equals(ICustomPropertyColumn.AssociationType.DEVICE)) {
				// For a device-associated property on a sensor row, the sensor's pod id is used as
				// the lookup key instead of its own id.
				customProperty = customPropertyService.getCustomProperty(sensor.getPodId(),  customPropertyId);
			} else if (type.equals(ICustomPropertyColumn.AssociationType.SENSOR)) {
				customProperty = customPropertyService.getCustomProperty(sensor.getId(), customPropertyId);
			}

			if (customProperty != null) {
				result = customProperty.getValue();
			}
		} else if (element instanceof Device ) {
			Device device = (Device)element;
			CustomProperty customProperty = null;
			
			// A device row is only matched for device-associated properties; a sensor-associated
			// one leaves customProperty null and the cell empty.
			if (type.equals(ICustomPropertyColumn.AssociationType.DEVICE)) {
				customProperty = customPropertyService.getCustomProperty(device.getId(),  customPropertyId);
			}
			if (customProperty != null) {
				result = customProperty.getValue();
			}
		}

		return result;
	}
}
