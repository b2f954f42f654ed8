/*
 * Retrieves the names of all saved mass configurations. It adds no request parameters of its own.
 * handleXmlResult reads a Boolean and then either a list of names or an error object, and
 * getSavedCfgs returns the collected names.
 */
package com.obmenix.isxc.massconfig.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetSavedCfgNamesRequester extends AbstractXmlServerRequester
{
    protected static final String SERVLET_URL = "/nbc/compress/massCfg/getSavedConfigurations";

    private final List<String> savedCfgs = new ArrayList<>();
    private boolean wasSuccessful;
    private Object errorInfo;

    public GetSavedCfgNamesRequester(Host host)
    {
        super(host, SERVLET_URL);
    }

    protected void handleXmlResult(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException
    {
        wasSuccessful = (Boolean) objectInputStream.readObject();
        if( wasSuccessful )
        {
            List<String> cfgNames = Collections.checkedList( (List<String>) objectInputStream.readObject(), String.class);
            // The names are appended to savedCfgs in the order the server's list holds them.
            savedCfgs.addAll(cfgNames);
        }
        else
        {
            errorInfo = objectInputStream.readObject();
        }
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && wasSuccessful;
    }

    public List<String> getSavedCfgs()
    {
        // Returns the live internal list, which is empty when the reply reported failure or none
        // was handled.
        return savedCfgs;
    }

    public Object errorInfo() {
        return errorInfo;
    }
}
