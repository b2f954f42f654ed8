package com.obmenix.isxc.maps.ui.internal.sorters;

import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.varlib.model.sensors.Sensor;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.PlatformUI;

/**
 * A viewer sorter that sorts based of the name or label of a sensor. If not a sensor, the viewer
 * element will get the type filter name.
 */
public class SensorNameSorter extends AbstractInvertableViewerSorter {

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Sensors are compared by the name the helper service gives, not by their own label.
        if ((e1 instanceof Sensor) && (e2 instanceof Sensor)) {
            final ISensorHelperService sensorHelperService =
                (ISensorHelperService) PlatformUI.getWorkbench().getService(ISensorHelperService.class);

            // Lower-casing makes the order ignore case in both branches.
            return collator.compare(sensorHelperService.getSensorName(e1).toLowerCase(), sensorHelperService
                .getSensorName(e2).toLowerCase());
        } else if ((e1 instanceof SensorTypeFilter.IFilter) && (e2 instanceof SensorTypeFilter.IFilter)) {
            return collator.compare(((SensorTypeFilter.IFilter) e1).getLabel().toLowerCase(), ((SensorTypeFilter.IFilter) e2)
                .getLabel().toLowerCase());
        } else {
            // Mixed pairs, such as a Sensor and a filter, compare as equal.
            return 0;
        }
    }
}
