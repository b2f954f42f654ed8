/*
 * Property tester that answers whether the composite sensors view's current selection starts with
 * a composite sensor configuration. It reads that view's selection from the active window's
 * selection service, which the view feeds by registering its table as selection provider.
 */
package com.obmenix.isxc.compositesensors.ui;

import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

public class IsCompositeSensorSelectedPropertyTester extends PropertyTester {
    public static final String IS_COMPOSITE_SENSOR_SELECTED_PROPERTY = "isCompositeSensorSelected";

    @Override
    public boolean test(Object receiver,
                        String property,
                        Object[] args,
                        Object expectedValue) {
        boolean result = false;
        try {
            // No active window, or any other property name, yields false.
            if(IS_COMPOSITE_SENSOR_SELECTED_PROPERTY.equals(property) && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null ) {
                ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection(CompositeSensorsView.ID);
                // Only the first element is type-checked; a mixed selection counts as selected if
                // its first element is a composite sensor.
                if(selection instanceof StructuredSelection &&
                   ((StructuredSelection) selection).getFirstElement() instanceof CompositeSensorConfiguration &&
                   ! ((StructuredSelection)selection).isEmpty()) {
                   return true;
                }
            }
        }
        catch(Exception e) {
           //any failure counts as no composite sensor selected
        }
        return result;
    }
}
