/*
 * Fetches, for a single device, a map from setting id to MassCfgDisparity. decorateHttpHints sends
 * the device id as one XML parameter. handleXmlResult reads that map as the first and only object
 * in the reply, with no leading Boolean, and marks the request successful once the read returns.
 * getDiffs hands back the map as read.
 */
package com.obmenix.isxc.massconfig.model.internal.requesters;

import com.obmenix.isxc.massconfig.MassCfgDisparity;
import com.obmenix.isxc.massconfig.settings.MassCfgId;
import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

public class GetCfgDifferencesRequester extends AbstractXmlServerRequester
{
    protected static final String SERVLET_URL = "/nbc/compress/massCfg/getMassConfigDifferences";
    protected static final String DEVICE_ID = "nbDeviceID";

    /**
     * Null until a reply is handled; it is assigned the deserialized map itself.
     */
    private Map<MassCfgId, MassCfgDisparity> diffMap;
    private boolean wasSuccessful;
    private Object errorInfo;
    private final String deviceId;

    public GetCfgDifferencesRequester(Host host, String deviceId)
    {
        super(host, SERVLET_URL);

        this.deviceId = deviceId;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException {
        HttpHints hints = super.decorateHttpHints(httpHints);
        hints.addParameter(DEVICE_ID, objectToXml(deviceId));
        return hints;
    }

    protected void handleXmlResult(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException {
        diffMap = (Map<MassCfgId, MassCfgDisparity>) objectInputStream.readObject();
        // Set only after readObject and the cast have both succeeded, so an exception from either
        // leaves isSuccess false.
        wasSuccessful = true;
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && wasSuccessful;
    }

    public Map<MassCfgId, MassCfgDisparity> getDiffs()
    {
        return diffMap;
    }

    public Object errorInfo() {
        return errorInfo;
    }
}
