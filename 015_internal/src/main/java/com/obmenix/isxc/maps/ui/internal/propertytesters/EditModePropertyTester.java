/*
 * Answers the isEditMode property by asking the IEditModeManager workbench service; any other
 * property name gives false.
 */
package com.obmenix.isxc.maps.ui.internal.propertytesters;

import com.obmenix.isxc.maps.ui.internal.views.editmode.IEditModeManager;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;

/**
 * Property tester for testing if the maps perspective is in edit mode.
 */
public class EditModePropertyTester extends PropertyTester {

    public static final String PROPERTY = "isEditMode";

    public static final String NAME_SPACE = "com.obmenix.isxc.maps.ui";

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (property.equals(PROPERTY)) {
            // The service is used without a null check, so it has to be registered before this
            // tester is asked about isEditMode.
            final IEditModeManager manager =
                (IEditModeManager) PlatformUI.getWorkbench().getService(IEditModeManager.class);

            return manager.getIsEditMode();
        }

        return false;
    }

}
