/*
 * Sends a list of user command strings to be applied to a group of devices and records the
 * server's verdict. The constructor passes each command through TEA.hideMe and keeps the results
 * in input order. decorateHttpHints then adds the device ids and that list as XML parameters, and
 * handleXmlResult reads a leading Boolean followed, only on failure, by an error object. isSuccess
 * is true only when the superclass's outcome and that Boolean are both true.
 */
package com.obmenix.isxc.massconfig.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.util.TEA;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplyUserCfgRequester extends AbstractXmlServerRequester
{
    private static final String SERVLET_URL = "/nbc/compress/massCfg/apply6xUserConfiguration";
    private static final String DEVICE_IDS = "nbDeviceID";
    private static final String MASS_CFG_6X_USER_COMMANDS = "6X_USER_COMMANDS";

    private final Set<String> deviceIds = new HashSet<>();
    /**
     * A list, so unlike the device ids it keeps duplicates and the caller's order.
     */
    private final List<String> userCommands = new ArrayList<>();

    private boolean wasSuccessful;
    private Object errorInfo;

    public ApplyUserCfgRequester(Host host, Collection<String> deviceIds, Collection<String> userCommands)
    {
        super(host, SERVLET_URL);

        this.deviceIds.addAll(deviceIds);

        for (String userCommand : userCommands)
        {
            // Only the result of TEA.hideMe is stored; the command string as passed in is not kept
            // in this object.
            this.userCommands.add(TEA.hideMe(userCommand));
        }
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException
    {
        HttpHints hints = super.decorateHttpHints(httpHints);
        hints.addParameter(DEVICE_IDS, objectToXml(toArray(deviceIds)));
        hints.addParameter(MASS_CFG_6X_USER_COMMANDS, objectToXml(userCommands));
        return hints;
    }

    private String[] toArray(Collection<String> set)
    {
        return set.toArray(new String[set.size()]);
    }

    protected void handleXmlResult(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException
    {
        // wasSuccessful stays false until this runs, so isSuccess is false before a reply has been
        // handled.
        wasSuccessful = (Boolean) objectInputStream.readObject();
        if( !wasSuccessful )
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
}
