/*
 * Asks the server at "/nbc/compress/bot/getPolicyClasses" for policy classes, sending each device
 * ID plus the sensor type as request parameters. It reads the reply as one serialized list, which
 * getPolicyClasses then hands back.
 */
package com.obmenix.isxc.alert.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.parser.variable.NbPolicyClass;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GetPolicyClassesRequester extends AbstractXmlServerRequester
{
    private final Collection<String> _deviceIds;
    private final String _sensorType;

    public GetPolicyClassesRequester(Host host, Collection<String> deviceIds, String sensorType)
    {
        super(host, "/nbc/compress/bot/getPolicyClasses");

        _deviceIds = deviceIds;
        _sensorType = sensorType;
    }

    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        // addParameter is called once per device ID under the same name. An empty collection adds
        // no nbDeviceID entry, and a null collection throws NullPointerException here.
        for (String deviceId : _deviceIds)
        {
            hints.addParameter("nbDeviceID", deviceId);
        }

        hints.addParameter("sensortype", _sensorType);

        return hints;
    }

    protected void handleXmlResult(ObjectInputStream data) throws ClassNotFoundException, IOException
    {
        // The whole reply is a single serialized object cast to a list, and readObject failures
        // propagate as the declared exceptions.
        _policyClasses = (ArrayList<NbPolicyClass>) data.readObject();
    }

    /**
     * Returns the stored list itself and is null until handleXmlResult has run.
     */
    public List<NbPolicyClass> getPolicyClasses()
    {
        return _policyClasses;
    }

    private ArrayList<NbPolicyClass> _policyClasses;
}
