package com.obmenix.isxc.maps.ui.internal.propertytesters;

import com.obmenix.isxc.maps.model.IMapService;
import com.netbotz.model.map.MapViewMode;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;

/**
 * Test if the map view should be enabled, based on the mode reported by the
 * {@link com.obmenix.isxc.maps.model.IMapService}.
 */
public class MapViewEnabled extends PropertyTester {

    /**
     * Test if the map view should be enabled
     * 
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object)
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        final IMapService mapService = (IMapService) PlatformUI.getWorkbench().getService(IMapService.class);
        final MapViewMode mode = mapService.getMapMode();
        // Every mode other than DISABLED enables the view.
        return mode != MapViewMode.DISABLED;
    }

}
