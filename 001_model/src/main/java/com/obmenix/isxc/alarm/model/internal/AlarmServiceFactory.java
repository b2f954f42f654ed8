package com.obmenix.isxc.alarm.model.internal;

import com.obmenix.isxc.alarm.model.IAlarmService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

/**
 * A service factory that will create an instance of {@link ActiveAlertMap} when
 * there is a request for an IAlarmService.
 * 
 * 
 */
public class AlarmServiceFactory extends AbstractServiceFactory {

    @Override
    public Object create(final Class serviceInterface,
            final IServiceLocator parentLocator, final IServiceLocator locator) {
        // Each request for IAlarmService creates a new ActiveAlertMap, which holds no alerts until
        // loadModel is called.
        if (serviceInterface.equals(IAlarmService.class)) {
            return new ActiveAlertMap();
        }
        return null;
    }

}
