/*
 * Supplies the custom property service to the Eclipse service locator. create builds a new
 * CustomPropertyService on every call that asks for ICustomPropertyService, and returns null for
 * any other interface.
 */
package com.obmenix.isxc.customproperties.model.internal;

import com.obmenix.isxc.customproperties.model.internal.services.CustomPropertyService;
import com.obmenix.isxc.customproperties.model.services.ICustomPropertyService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class CustomPropertyServiceFactory extends AbstractServiceFactory {

	/* (non-Javadoc)
	 * @see org.eclipse.ui.services.AbstractServiceFactory#create(java.lang.Class, org.eclipse.ui.services.IServiceLocator, org.eclipse.ui.services.IServiceLocator)
	 */
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		// equals matches only this exact interface class, so a subtype or any other key falls
		// through to null.
		if (serviceInterface.equals(ICustomPropertyService.class)) {
			return new CustomPropertyService();
		}
		
		return null;
	}

}
