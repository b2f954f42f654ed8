/*
 * Service factory that returns a new CommunicationsService whenever ICommunicationService is
 * requested, and null for any other interface.
 */
package com.obmenix.isxc.monitoring.internal;

import com.obmenix.isxc.monitoring.ICommunicationService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class MonitoringServiceFactory extends AbstractServiceFactory
{

	/**
	 * Create an instance of our model service.
	 */
	@SuppressWarnings("rawtypes")
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator)
	{
		if (serviceInterface.equals(ICommunicationService.class))
		{
			CommunicationsService ret = new CommunicationsService();
			return ret;
		}
		return null;
	}

}
