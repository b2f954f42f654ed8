/*
 * Supplies the text for a table column that shows one custom property value for sensors and
 * devices. The workbench custom property service is looked up once at construction. Each getText
 * call asks that service for the property named by customPropertyId, keyed by an id taken from the
 * element according to the association type. An element or lookup that yields nothing shows as an
 * empty string.
 */
package com.obmenix.isxc.maps.ui.internal.labelproviders;

import com.obmenix.isxc.customproperties.model.services.ICustomPropertyService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.model.customprops.CustomProperty;
import com.netbotz.model.report.ICustomPropertyColumn.AssociationType;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

public class CustomPropertyLabelProvider extends ColumnLabelProvider
{
    private final ICustomPropertyService customPropertyService;
    private final String customPropertyId;
    private final AssociationType type;

    /**
     * Constructor.
     */
    public CustomPropertyLabelProvider(String customPropertyId, AssociationType type)
    {
        this.type = type;
        this.customPropertyId = customPropertyId;
        customPropertyService = (ICustomPropertyService)PlatformUI.getWorkbench().getService(ICustomPropertyService.class);
    }

    @Override
    public String getText(Object element)
    {
        String result = "";

        if (element instanceof Sensor)
        {
            Sensor sensor = (Sensor)element;

            CustomProperty customProperty = null;

            // With a device association a sensor row shows its device's value, because the lookup
            // uses the sensor's pod id and not its own id.
            if (type.equals(AssociationType.DEVICE))
            {
                customProperty = customPropertyService.getCustomProperty(sensor.getPodId(), customPropertyId);
            }
            else if (type.equals(AssociationType.SENSOR))
            {
                customProperty = customPropertyService.getCustomProperty(sensor.getId(), customPropertyId);
            }

            if (customProperty != null)
            {
                result = customProperty.getValue();
            }
        }
        else if (element instanceof Device)
        {
            Device device = (Device)element;

            CustomProperty customProperty = null;

            // A device row is looked up only for a device association; with a sensor association
            // no lookup happens and the cell stays empty.
            if (type.equals(AssociationType.DEVICE))
            {
                customProperty = customPropertyService.getCustomProperty(device.getId(), customPropertyId);
            }

            if (customProperty != null)
            {
                result = customProperty.getValue();
            }
        }

        return result;
    }
}
