/*
 * Asks the host's firmware-update servlet to check for firmware updates and reads back only the
 * outcome. The reply starts with a Boolean flag, and an error object follows only when the flag is
 * false. isSuccess requires both the base requester's result and that flag.
 */
package com.obmenix.isxc.firmwareupdate.model.internal.requesters;

import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;

/**
 * Request to check for firmware updates.
 */

public class RetrieveUpdatesRequester extends AbstractXmlServerRequester {

    /** The position on the server to search for an update. */
    protected static final String SERVLET_URL = "/nbc/compress/firmwareUpdate/checkForUpdates";

    /** The update definitions mapped to their devices. */
    protected Map<UpdateDefinition, List<Device>> updateDeviceMapping;

    // Result reported by the server
    protected boolean wasSuccessful;
    protected Object errorInfo;

    public RetrieveUpdatesRequester(Host host) {
        super(host, SERVLET_URL);
    }

    protected void handleXmlResult(ObjectInputStream input)
    throws ClassNotFoundException, IOException {
        wasSuccessful = (Boolean) input.readObject();
        // On success nothing more is read from the stream; an error object is read only when the
        // flag is false.
        if (!wasSuccessful) {
            errorInfo = input.readObject();
        }
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && wasSuccessful;
    }

}
