/*
 * Reports whether the single DeviceGroup selected in the device group view has a parent, judged by
 * a non-null parent id. The view is found on the active page by its id, whether or not it is the
 * active part, and its selection comes from its site's selection provider. Any other property, a
 * missing window, page or view, or a selection that is not one DeviceGroup gives false.
 */
package com.obmenix.isxc.maps.ui.internal.propertytesters;

import com.obmenix.varlib.model.devices.DeviceGroup;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Checks to see if the selected DeviceGroup in the DeviceGroup view has a parent DeviceGroup.
 */
public class HasParentGroupPropertyTester extends PropertyTester {
    public static final String HAS_PARENT_GROUP_PROPERTY = "hasParentGroup";
    public static final String NAME_SPACE = "com.obmenix.isxc.maps.ui";

    /**
     * Property testing to see if the selected device group has a parent device group.
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        boolean result = false;
        // The property name is compared first, so other properties skip the workbench lookups
        // entirely.
        if (HAS_PARENT_GROUP_PROPERTY.equals(property) && PlatformUI.getWorkbench() != null
            && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
            && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {

            final ViewPart viewPart = (ViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .findView("com.obmenix.isxc.device.ui.views.devicegroupview");
            if (viewPart != null) {
                final ISelection selection =
                    viewPart.getViewSite().getSelectionProvider().getSelection();
                if (selection instanceof StructuredSelection) {
                    final StructuredSelection ss = (StructuredSelection) selection;
                    // A selection of two groups gives false even when both have parents; only a
                    // size of exactly one is accepted.
                    if (ss.size() == 1 && ss.getFirstElement() instanceof DeviceGroup) {
                        final DeviceGroup selectedGroup = (DeviceGroup) ss.getFirstElement();
                        if (selectedGroup.getParentId() != null) {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }
}
