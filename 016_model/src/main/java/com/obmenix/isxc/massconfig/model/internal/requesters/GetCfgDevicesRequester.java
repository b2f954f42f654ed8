/*
 * Asks the server which of the given devices can be mass-configured and collects its answer per
 * device id. The ids are deduplicated into a set and sent by decorateHttpHints as an XML string
 * array. handleXmlResult reads a Boolean and then either the result map or an error object.
 * Callers should check isSuccess, which needs both the superclass's outcome and that Boolean,
 * before reading getConfigableDevices.
 */
package com.obmenix.isxc.massconfig.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.util.Pair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GetCfgDevicesRequester extends AbstractXmlServerRequester
{
    private static final String SERVLET_URL = "/nbc/compress/massCfg/getConfigurableDevices";
    private static final String DEVICE_IDS = "nbDeviceID";

    private final Set<String> deviceIds = new HashSet<>();
    /**
     * Maps each device id to a Pair of Long and Boolean as read from the server; it starts empty
     * and stays empty when the reply reports failure.
     */
    private final Map<String, Pair<Long, Boolean>> configableIds = new HashMap<>();
    private boolean wasSuccessful;
    private Object errorInfo;

    public GetCfgDevicesRequester(Host host, Collection<String> deviceIds)
    {
        super(host, SERVLET_URL);

        this.deviceIds.addAll(deviceIds);
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException {
        HttpHints hints = super.decorateHttpHints(httpHints);
        hints.addParameter(DEVICE_IDS, objectToXml(toArray(deviceIds)));
        return hints;
    }

    protected void handleXmlResult(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException
    {
        wasSuccessful = (Boolean) objectInputStream.readObject();
        if( wasSuccessful )
        {
            // The map is merged into the final field rather than replacing it, so the field is
            // never null; a null map from the stream makes putAll throw NullPointerException.
            configableIds.putAll((Map<String, Pair<Long, Boolean>>) objectInputStream.readObject());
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

    public Object errorInfo() {
        return errorInfo;
    }

    /**
     * Returns the live internal map, not a copy, so changes made by the caller are seen here.
     */
    public Map<String, Pair<Long, Boolean>> getConfigableDevices()
    {
        return configableIds;
    }

    private String[] toArray(Collection<String> set)
    {
        return set.toArray(new String[set.size()]);
    }
}
