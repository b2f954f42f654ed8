/*
 * Reports whether the first element selected in the device group view is a DeviceGroup flagged as
 * unassigned. The view is found on the active page by its id rather than taken as the active part,
 * and property, args and receiver are ignored, so every property name gets the same answer.
 */
package com.obmenix.isxc.maps.ui.internal.propertytesters;

import com.obmenix.varlib.model.devices.DeviceGroup;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Property tester for testing if the unassigned group is selected in the DeviceGroup view.
 */
public class IsUnassignedSelectedInGroupView extends PropertyTester {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
            && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {

            final ViewPart viewPart = (ViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .findView("com.obmenix.isxc.device.ui.views.devicegroupview");

            // Site and selection provider are both checked, so a view that has neither yields
            // false instead of throwing.
            if (viewPart != null && viewPart.getViewSite() != null && viewPart.getViewSite().getSelectionProvider() != null) {
                final ISelectionProvider provider = viewPart.getViewSite().getSelectionProvider();
                final ISelection selection = provider.getSelection();

                if (selection instanceof StructuredSelection) {
                    final StructuredSelection ss = (StructuredSelection) selection;

                    // Only the first element counts: a selection of the unassigned group followed
                    // by other items still returns true.
                    if (ss.getFirstElement() instanceof DeviceGroup && ((DeviceGroup) ss.getFirstElement()).isUnassigned()) {
                        return true;
                    }
                }
            }

        }

        return false;
    }

}
