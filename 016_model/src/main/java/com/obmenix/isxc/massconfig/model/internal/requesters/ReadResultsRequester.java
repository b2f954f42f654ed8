/*
 * Fetches per-device results of a mass-configuration operation and writes them into a map the
 * caller supplies. There is no getter for the results: the constructor keeps a reference to the
 * caller's map, and on success handleXmlResult adds the server's entries to it with putAll. On
 * failure the map is left untouched and the error object is kept instead.
 */
package com.obmenix.isxc.massconfig.model.internal.requesters;

import com.obmenix.isxc.massconfig.MassCfgResult;
import com.obmenix.isxc.util.Host;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

public class ReadResultsRequester extends AbstractXmlServerRequester
{
    protected static final String SERVLET_URL = "/nbc/compress/massCfg/readConfigurationResults";

    /**
     * This is the caller's own map, so it must be mutable; putAll on an unmodifiable map throws
     * UnsupportedOperationException.
     */
    private final Map<String, MassCfgResult> massCfgResults;
    private boolean wasSuccessful;
    private Object errorInfo;

    public ReadResultsRequester(Host host, Map<String, MassCfgResult> results)
    {
        super(host, SERVLET_URL);

        this.massCfgResults = results;
    }

    protected void handleXmlResult(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException
    {
        wasSuccessful = (Boolean) objectInputStream.readObject();
        if( wasSuccessful )
        {
            Map<String, MassCfgResult> results = (Map<String, MassCfgResult>) objectInputStream.readObject();
            // Existing keys are overwritten and others are kept: a caller map {a=r1} merged with
            // {a=r2, b=r3} becomes {a=r2, b=r3}.
            massCfgResults.putAll(results);
        }
        else
        {
            errorInfo = objectInputStream.readObject();
        }
    }

    @Override
    public boolean isSuccess()
    {
        return super.isSuccess() && wasSuccessful;
    }

    public Object errorInfo()
    {
        return errorInfo;
    }
}
