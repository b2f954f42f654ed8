/*
 * Eclipse service factory that answers requests for IMapService with a new MapService on every
 * call and returns null for any other interface, meaning it does not supply that one.
 */
package com.obmenix.isxc.maps.model.internal;

import com.obmenix.isxc.maps.model.IMapService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class MapServiceFactory extends AbstractServiceFactory {

    @Override
    public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
        if( serviceInterface.equals(IMapService.class)) {
            return new MapService();
        }
        return null;
    }
}
