package com.obmenix.isxc.maps.ui.internal;

import com.obmenix.isxc.maps.ui.internal.views.editmode.EditModeManager;
import com.obmenix.isxc.maps.ui.internal.views.editmode.IEditModeManager;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

/**
 * This class is a service factory for providing IEditModeManager in the
 * Maps.UI bundle.
 */
public class MapsUIServiceFactory extends AbstractServiceFactory {

    /* (non-Javadoc)
     * @see org.eclipse.ui.services.AbstractServiceFactory#create(java.lang.Class, org.eclipse.ui.services.IServiceLocator, org.eclipse.ui.services.IServiceLocator)
     */
    @Override public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
        // Only IEditModeManager is served, and each call constructs a fresh EditModeManager.
        if (serviceInterface.equals(IEditModeManager.class)) {
            return new EditModeManager();
        }
        // Any other interface yields null, meaning this factory does not supply it.
        return null;
    }

}
