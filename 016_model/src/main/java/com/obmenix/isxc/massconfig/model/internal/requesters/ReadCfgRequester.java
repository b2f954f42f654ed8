/*
 * Reads the mass-configuration setting groups for a set of devices from the server.
 * decorateHttpHints sends three XML parameters: defaultId, the deduplicated device ids as a string
 * array, and the useSavedCfg flag. handleXmlResult reads a Boolean followed by either a set of
 * MassCfgSettingGroup or an error object. Callers check isSuccess before reading getSettings,
 * which stays empty when the reply reports failure.
 */
package com.obmenix.isxc.massconfig.model.internal.requesters;

import com.obmenix.isxc.massconfig.settings.MassCfgSettingGroup;
import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ReadCfgRequester extends AbstractXmlServerRequester
{
    private static final String SERVLET_URL = "/nbc/compress/massCfg/readConfiguration";
    private static final String DEFAULT_VALUES_ID = "DEFAULT_VALUES_ID";
    private static final String DEVICE_IDS = "nbDeviceID";
    private static final String USE_SAVED_CFG = "USE_SAVED_CFG";

    private boolean wasSuccessful;
    private Object errorInfo;
    private final String defaultId;
    /**
     * A LinkedHashSet keeps the groups in the order the server's set yields them during addAll;
     * groups equal by equals collapse to one.
     */
    private final Set<MassCfgSettingGroup> settings = new LinkedHashSet<>();
    /**
     * A set, so repeated device ids are sent once, in no fixed order.
     */
    private final Set<String> deviceIds = new HashSet<>();
    private final boolean useSavedCfg;

    public ReadCfgRequester(Host host, String defaultId, Collection<String> deviceIds, boolean useSavedCfg)
    {
        super(host, SERVLET_URL);

        this.defaultId = defaultId;
        this.deviceIds.addAll(deviceIds);
        this.useSavedCfg = useSavedCfg;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException
    {
        HttpHints hints = super.decorateHttpHints(httpHints);
        hints.addParameter(DEFAULT_VALUES_ID, objectToXml(defaultId));
        hints.addParameter(DEVICE_IDS, objectToXml(toArray(deviceIds)));
        hints.addParameter(USE_SAVED_CFG, objectToXml(useSavedCfg));
        return hints;
    }

    protected void handleXmlResult(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException
    {
        wasSuccessful = (Boolean) objectInputStream.readObject();
        if (wasSuccessful)
        {
            // The groups are copied into the final set rather than assigned, so getSettings always
            // returns the same non-null instance.
            settings.addAll((Set<MassCfgSettingGroup>)objectInputStream.readObject());
        }
        else
        {
            errorInfo = objectInputStream.readObject();
        }
    }

    public Set<MassCfgSettingGroup> getSettings()
    {
        // Returns the live internal set, not a copy.
        return settings;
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

    private String[] toArray(Collection<String> set)
    {
        return set.toArray(new String[set.size()]);
    }
}
