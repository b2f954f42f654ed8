/*
 * Wraps a string map of settings parameters for code that expects an IAdaptable; getAdapter always
 * returns null, so values are read only through getParameter.
 */
package com.obmenix.isxc.maps.ui.internal.propertypages;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;

public class MapSettingsAdaptable implements IAdaptable{
	private final Map<String,String> parameters;

    public MapSettingsAdaptable(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        return null;
    }
    
    public String getParameter(String key) {
        return parameters.get(key);
    }

}
