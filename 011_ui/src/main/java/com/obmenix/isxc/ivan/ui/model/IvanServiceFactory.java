/*
 * Builds the Ivan service for the Eclipse service framework. Asked for IIvanService, create
 * returns a new IvanService; for any other interface it returns null, so this factory provides
 * nothing for it.
 */
package com.obmenix.isxc.ivan.ui.model;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class IvanServiceFactory extends AbstractServiceFactory
{

    /**
     * Creates a new Ivan service instance when the Ivan service interface
     * is requested.
     * 
     * @param api_ - The service interface being requested.
     * @param parentLocator_ The service locator of the context that this
     *            service factory is being called from.
     * @param locator_ The service locator of the context that this service's
     *            lifecycle should be associated with.
     * 
     * @return a new {@link IvanService} for {@link IIvanService}, otherwise
     *         <code>null</code>.
     */
    public Object create(Class api_, IServiceLocator parentLocator_,
        IServiceLocator locator_)
    {
        // Compares with equals against the exact interface, so a request for a subtype or an
        // implementation class gets null.
        if (api_.equals(IIvanService.class))
        {
            return new IvanService();
        }
        
        return null;
    }

}
