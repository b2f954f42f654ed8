/*
 * Creates the reports service for the Eclipse services framework. Each call asking for
 * IDeviceReportsService returns a new DeviceReportsService, and both locators are ignored.
 */
package com.obmenix.isxc.reports.model.internal;

import com.obmenix.isxc.reports.model.IDeviceReportsService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class ReportsServiceFactory extends AbstractServiceFactory {
    public ReportsServiceFactory() {
    }

    @Override
    public Object create(Class serviceInterface,
            @SuppressWarnings("unused") IServiceLocator parentLocator,
            @SuppressWarnings("unused") IServiceLocator locator) {
        // Any other interface gets null.
        if (serviceInterface.equals(IDeviceReportsService.class)) {
            return new DeviceReportsService();
        } else {
            return null;
        }
    }
}
