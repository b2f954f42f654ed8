/*
 * Asks the server to remove a saved mass configuration identified by name and records whether it
 * did. decorateHttpHints adds the name as an XML parameter to the hints the superclass builds.
 * handleXmlResult reads a Boolean and, only when it is false, one more object that is kept as
 * errorInfo. isSuccess requires both the superclass's outcome and that Boolean.
 */
package com.obmenix.isxc.massconfig.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class DeleteCfgRequester extends AbstractXmlServerRequester
{
    private static final String SERVLET_URL = "/nbc/compress/massCfg/removeConfiguration";
    private static final String MASS_CFG_NAME = "MASS_CFG_NAME";
    private final String cfgName;
    private boolean wasSuccessful;
    private Object errorInfo;

    public DeleteCfgRequester(Host host, String cfgName)
    {
        super(host, SERVLET_URL);

        this.cfgName = cfgName;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException {
        HttpHints hints = super.decorateHttpHints(httpHints);
        hints.addParameter(MASS_CFG_NAME, objectToXml(cfgName));
        return hints;
    }

    protected void handleXmlResult(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException {
        // Until this runs wasSuccessful is false, so isSuccess reports false for a request with no
        // handled reply.
        wasSuccessful = (Boolean) objectInputStream.readObject();
        if( !wasSuccessful )
        {
            errorInfo = objectInputStream.readObject();
        }
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && wasSuccessful;
    }

    /**
     * Null on success and before any reply is handled.
     */
    public Object errorInfo() {
        return errorInfo;
    }
}
