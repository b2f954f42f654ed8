package com.obmenix.isxc.maps.ui.internal.labelproviders;

import com.obmenix.varlib.model.devices.Device;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label Provider for the Adding Devices to the Map. Elements are adapted to a device before their label is
 * taken.
 */
public class DeviceLabelProvider extends ColumnLabelProvider
{

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element)
    {
        // Null when the element cannot be adapted to a Device.
        return (getDevice(element) != null ? getDevice(element).getLabel() : null);
    }

    /**
     * @return The device
     */
    protected Device getDevice(Object element)
    {
        Device result = null;

        // Uses the platform adapter manager, so any element with a registered Device adapter gets
        // a label, not only Device instances.
        result = (Device)Platform.getAdapterManager().getAdapter(element, Device.class);

        return result;
    }

}
