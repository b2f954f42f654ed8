/*
 * Asks the server to load configuration for the given devices and records whether it succeeded.
 * The constructor takes the device ids as varargs, and decorateHttpHints sends that array as one
 * XML parameter. handleXmlResult reads a Boolean and, only on failure, an error object.
 */
package com.obmenix.isxc.massconfig.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class LoadCfgRequester extends AbstractXmlServerRequester
{
    private static final String SERVLET_URL = "/nbc/compress/massCfg/loadConfiguration";
    private static final String DEVICE_IDS = "nbDeviceID";

    /**
     * Holds the array passed in, with no copy or dedupe, so duplicates and order are sent as
     * given. If the caller changes that array before the hints are built, the change is what gets
     * sent.
     */
    private final String[] deviceIds;
    private boolean wasSuccessful;
    private Object errorInfo;

    public LoadCfgRequester(Host host, String... deviceIds)
    {
        super(host, SERVLET_URL);

        this.deviceIds = deviceIds;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException {
        HttpHints hints = super.decorateHttpHints(httpHints);
        hints.addParameter(DEVICE_IDS, objectToXml(deviceIds));
        return hints;
    }

    protected void handleXmlResult(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException {
        // Until this runs wasSuccessful is false, so isSuccess is false before a reply has been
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

    public Object errorInfo() {
        return errorInfo;
    }
}
