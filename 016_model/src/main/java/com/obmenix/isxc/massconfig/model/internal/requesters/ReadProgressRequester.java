/*
 * Polls the server for the progress of a mass-configuration operation and sends no parameters
 * beyond those the superclass adds. handleXmlResult reads a Boolean and then either a
 * MassCfgProgress or an error object. getProgress is therefore null until a successful reply has
 * been handled.
 */
package com.obmenix.isxc.massconfig.model.internal.requesters;

import com.obmenix.isxc.massconfig.MassCfgProgress;
import com.obmenix.isxc.util.Host;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class ReadProgressRequester extends AbstractXmlServerRequester
{
    protected static final String SERVLET_URL = "/nbc/compress/massCfg/readConfigurationProgress";

    /**
     * Null before a reply is handled and after a failed one.
     */
    private MassCfgProgress progress;
    private boolean wasSuccessful;
    private Object errorInfo;

    public ReadProgressRequester(Host host)
    {
        super(host, SERVLET_URL);
    }

    protected void handleXmlResult(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException
    {
        wasSuccessful = (Boolean) objectInputStream.readObject();
        // The flag decides which of the two objects follows, so it must be read first.
        if( wasSuccessful )
        {
            progress = (MassCfgProgress) objectInputStream.readObject();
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

    public MassCfgProgress getProgress()
    {
        return progress;
    }
}
