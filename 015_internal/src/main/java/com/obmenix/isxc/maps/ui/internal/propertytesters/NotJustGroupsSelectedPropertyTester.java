package com.obmenix.isxc.maps.ui.internal.propertytesters;

import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester for making sure that there is at least one non-group object in the selection or
 * the selection is empty.
 */
public class NotJustGroupsSelectedPropertyTester extends PropertyTester {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // A null, non-List or empty receiver gives true.
        if ((receiver != null) && (receiver instanceof List)) {
            final List selectedObjects = (List) receiver;

            if (!selectedObjects.isEmpty()) {

                int deviceGroupCount = 0;

                for (Object obj : selectedObjects) {
                    if (obj instanceof DeviceGroup) {
                        deviceGroupCount += 1;
                    }
                }

                // If all selected objects are DeviceGroups - return false
                if (deviceGroupCount == selectedObjects.size()) {
                    return false;
                }

            }
        }

        return true;
    }
}
