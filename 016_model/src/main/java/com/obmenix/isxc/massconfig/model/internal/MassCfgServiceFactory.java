/*
 * Creates a new MassCfgService whenever IMassCfgService is requested and returns null for any
 * other interface.
 */
package com.obmenix.isxc.massconfig.model.internal;

import com.obmenix.isxc.massconfig.model.IMassCfgService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class MassCfgServiceFactory extends AbstractServiceFactory
{
	@Override
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator)
	{
		if (serviceInterface.equals (IMassCfgService.class))
		{
			return new MassCfgService();
		}
		return null;
	}
}
