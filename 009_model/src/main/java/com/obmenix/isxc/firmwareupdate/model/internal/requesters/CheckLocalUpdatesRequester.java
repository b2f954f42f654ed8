/*
 * Asks the host's firmware-update servlet to load the available updates and reads back a
 * serialized reply in handleXmlResult. The reply is a Boolean flag followed by either a map of
 * update definitions to device lists or an error object. isSuccess requires both the base
 * requester's result and that flag. getUpdateDeviceMap returns null until a successful reply has
 * been read.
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
 * Request to have the device load the available firmware updates.
 */

public class CheckLocalUpdatesRequester extends AbstractXmlServerRequester {

    /** The position on the server to load the updates. */
    protected static final String SERVLET_URL = "/nbc/compress/firmwareUpdate/loadUpdates";

    /** The retrieved update definitions. */
    protected Map<UpdateDefinition, List<Device>> updateDeviceMapping;

    // Result reported by the server
    protected boolean wasSuccessful;
    protected Object errorInfo;

    public CheckLocalUpdatesRequester(Host host) {
        super(host, SERVLET_URL);
    }

    protected void handleXmlResult(ObjectInputStream input)
    throws ClassNotFoundException, IOException {
        // The flag has to be read first because it decides whether the next object in the stream
        // is the map or the error.
        wasSuccessful = (Boolean) input.readObject();
        if (wasSuccessful) {
            updateDeviceMapping =
                    (Map<UpdateDefinition, List<Device>>) input.readObject();
        } else {
            errorInfo = input.readObject();
        }
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && wasSuccessful;
    }

    /**
     * Get the map of update to device.
     * @return The map of the firmware update to device.
     */
    public Map<UpdateDefinition, List<Device>> getUpdateDeviceMap() {
        return updateDeviceMapping;
    }

}
