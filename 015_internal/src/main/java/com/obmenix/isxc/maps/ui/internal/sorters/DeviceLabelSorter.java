package com.obmenix.isxc.maps.ui.internal.sorters;

import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.Viewer;

/**
 * Sorts view elements by their labels.
 */
public class DeviceLabelSorter extends AbstractInvertableViewerSorter {

    /**
     * Returns the sort order of two Devices.
     * 
     * @see java.text.Collator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Pairs that are not both Devices compare as equal.
        int value = 0;

        if (e1 instanceof Device && e2 instanceof Device) {
            value = compare((Device) e1, (Device) e2);
        }

        return value;
    }

    /**
     * Compare the labels of the devices d1 with d2.
     * 
     * @param d1 the first device
     * @param d2 the second device
     * @return the comparison result
     */
    public int compare(final Device d1, final Device d2) {
        // Both labels are lower-cased before the collator compares them, so case does not affect
        // the order.
        return collator.compare(d1.getLabel().toLowerCase(), d2.getLabel().toLowerCase());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sort(Viewer viewer, Object[] elements) {
        super.sort(viewer, elements);
    }

}
