/*
 * Stores a named mass configuration on the server. The constructor flattens the settings into an
 * insertion-ordered map from each MassCfgId to its setting's string value. decorateHttpHints sends
 * the name, that map and an overwrite flag as XML parameters. handleXmlResult reads a Boolean and,
 * only on failure, an error object, and isSuccess requires both that Boolean and the superclass's
 * outcome.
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
import java.util.LinkedHashMap;
import java.util.Map;

public class SaveCfgRequester extends AbstractXmlServerRequester
{
    private static final String SERVLET_URL = "/nbc/compress/massCfg/saveConfiguration";
    private static final String MASS_CFG_NAME = "MASS_CFG_NAME";
    private static final String MASS_CFG_SETTINGS = "MASS_CFG_SETTINGS";
    private static final String MASS_CFG_OVERWRITE = "MASS_CFG_OVERWRITE";

    private final String cfgName;
    /**
     * One entry per id; when an id appears in several settings, the last value wins but the key
     * keeps its first slot: A{ids 1,2}="x" then B{id 2}="y" gives {1="x", 2="y"}.
     */
    private final Map<MassCfgId, String> settings = new LinkedHashMap<>();
    private boolean wasSuccessful;
    private Object errorInfo;

    public SaveCfgRequester(Host host, String cfgName, Collection<MassCfgSetting> settings)
    {
        super(host, SERVLET_URL);

        this.cfgName = cfgName;

        for (MassCfgSetting massCfgSetting : settings)
        {
            // The value is fetched once per setting and shared by every id of that setting.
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
        hints.addParameter(MASS_CFG_NAME, objectToXml(cfgName));
        hints.addParameter(MASS_CFG_SETTINGS, objectToXml(settings));
        // Always TRUE, so every save request asks the server to overwrite an existing
        // configuration with the same name.
        hints.addParameter(MASS_CFG_OVERWRITE, objectToXml(Boolean.TRUE));
        return hints;
    }

    protected void handleXmlResult(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException {
        // The Boolean decides whether an error object follows, so it must be read first.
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
