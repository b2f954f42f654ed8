/*
 * Reports whether the receiver is a non-empty List that includes a Sensor; property, args and
 * expected value are ignored.
 */
package com.obmenix.isxc.maps.ui.internal.propertytesters;

import com.obmenix.varlib.model.sensors.Sensor;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Used to see if a Sensor is contained in the selection list passed as receiver.
 */
public class IsSensorSelectedPropertyTester extends PropertyTester {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        boolean returnValue = false;

        // Because the first element must already be a Sensor, the loop below always stops at index
        // 0 with true, while a list such as [group, sensor] fails here and gives false.
        if ((receiver instanceof List) && !((List<?>) receiver).isEmpty() && (((List<?>) receiver).get(0) instanceof Sensor)) {
            final List<Object> objs = (List<Object>) receiver;

            for (Object o : objs) {
                if (o instanceof Sensor) {
                    returnValue = true;
                    break;
                }
            }
        }

        return returnValue;
    }

}
