/*
 * Asks the server to rename a saved mass configuration. decorateHttpHints sends the current name,
 * the new name and an overwrite flag as XML parameters. handleXmlResult reads a Boolean and, only
 * when it is false, an error object. isSuccess combines that Boolean with the superclass's
 * outcome.
 */
package com.obmenix.isxc.massconfig.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class RenameCfgRequester extends AbstractXmlServerRequester
{
    private static final String SERVLET_URL = "/nbc/compress/massCfg/renameConfiguration";
    private static final String MASS_CFG_NAME = "MASS_CFG_NAME";
    private static final String NEW_MASS_CFG_NAME = "NEW_MASS_CFG_NAME";
    private static final String MASS_CFG_OVERWRITE = "MASS_CFG_OVERWRITE";

    private final String currentCfgName;
    private final String newCfgName;
    private boolean wasSuccessful;
    private Object errorInfo;

    public RenameCfgRequester(Host host, String currentCfgName, String newCfgName)
    {
        super(host, SERVLET_URL);

        this.currentCfgName = currentCfgName;
        this.newCfgName = newCfgName;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException {
        HttpHints hints = super.decorateHttpHints(httpHints);
        hints.addParameter(MASS_CFG_NAME, objectToXml(currentCfgName));
        hints.addParameter(NEW_MASS_CFG_NAME, objectToXml(newCfgName));
        // The overwrite flag is always TRUE, because the constructor offers no way to choose it;
        // how an existing configuration with the new name is treated is decided by the server.
        hints.addParameter(MASS_CFG_OVERWRITE, objectToXml(Boolean.TRUE));
        return hints;
    }

    protected void handleXmlResult(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException {
        // Until this runs wasSuccessful is false, so isSuccess stays false before a reply has been
        // handled.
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

    public Object errorInfo()
    {
        return errorInfo;
    }
}
