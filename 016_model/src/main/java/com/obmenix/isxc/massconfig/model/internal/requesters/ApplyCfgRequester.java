/*
 * Sends a set of mass-configuration values to be applied to a group of devices and records whether
 * the server accepted them. The constructor turns each setting into one map entry per id. The
 * superclass then calls decorateHttpHints to attach the device ids and that map as XML parameters,
 * and hands the reply stream to handleXmlResult. isSuccess combines the superclass's own outcome
 * with the Boolean the server writes first, and errorInfo is filled only when that Boolean is
 * false.
 */
package com.obmenix.isxc.massconfig.model.internal.requesters;

import com.obmenix.isxc.massconfig.settings.MassCfgId;
import com.obmenix.isxc.massconfig.settings.MassCfgSetting;
import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ApplyCfgRequester extends AbstractXmlServerRequester
{
    private static final String SERVLET_URL = "/nbc/compress/massCfg/applyConfiguration";
    private static final String DEVICE_IDS = "nbDeviceID";
    private static final String MASS_CFG_SETTINGS = "MASS_CFG_SETTINGS";

    /**
     * A set, so a device id passed twice is sent once; its iteration order, and so the order in
     * the sent array, is not fixed.
     */
    private final Set<String> deviceIds = new HashSet<>();
    /**
     * Keyed by id in insertion order. When two settings share an id, the later value replaces the
     * earlier one but the key keeps its first position: A{ids 1,2}="x" then B{id 2}="y" gives
     * {1="x", 2="y"}.
     */
    private final Map<MassCfgId, String> settings = new LinkedHashMap<>();
    private boolean wasSuccessful;
    private Object errorInfo;

    public ApplyCfgRequester(Host host, Collection<String> deviceIds, Collection<MassCfgSetting> settings)
    {
        super(host, SERVLET_URL);

        this.deviceIds.addAll(deviceIds);

        for (MassCfgSetting massCfgSetting : settings)
        {
            // The value is read once per setting and shared by every id of that setting.
            String stringValue = massCfgSetting.getValue().get();
            for (MassCfgId massCfgId : massCfgSetting.getIds())
            {
                this.settings.put(massCfgId, stringValue);
            }
        }
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException {
        HttpHints hints = super.decorateHttpHints(httpHints);
        hints.addParameter(DEVICE_IDS, objectToXml(toArray(deviceIds)));
        hints.addParameter(MASS_CFG_SETTINGS, objectToXml(settings));
        return hints;
    }

    /**
     * The reply is a Boolean followed, only when it is false, by one error object; the reads must
     * follow that order because ObjectInputStream returns objects in the order they were written.
     */
    protected void handleXmlResult(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException {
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

    private String[] toArray(Collection<String> set)
    {
        return set.toArray(new String[set.size()]);
    }
}
