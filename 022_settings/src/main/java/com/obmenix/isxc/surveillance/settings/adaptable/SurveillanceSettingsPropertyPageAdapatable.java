/*
 * Implements IAdaptable without offering any adapter, so getAdapter returns null for every
 * requested class.
 */
package com.obmenix.isxc.surveillance.settings.adaptable;

import org.eclipse.core.runtime.IAdaptable;

public class SurveillanceSettingsPropertyPageAdapatable implements IAdaptable
{

    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class adapter)
    {
        return null;
    }
}
