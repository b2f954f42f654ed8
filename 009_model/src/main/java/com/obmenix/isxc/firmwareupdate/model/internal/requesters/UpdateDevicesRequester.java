/*
 * Asks the host's firmware-update servlet to run the given updates on the given devices. The map
 * from update definition to a list of device strings is passed to the constructor.
 * decorateHttpHints serializes it into a request parameter. The reply is a Boolean flag, with an
 * error object following only on failure, and isSuccess requires both the flag and the base
 * requester's result.
 */
package com.obmenix.isxc.firmwareupdate.model.internal.requesters;

import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;

/**
 * Requests the update to be run on the devices.
 */

public class UpdateDevicesRequester extends AbstractXmlServerRequester {

    /** The HTTP parameter name for the update to device mapping.  */
    protected static final String UPDATE_DEVICE_MAPPING = "UPDATE_DEVICE_MAPPING";

    /** The position on the server to run the updates. */
    protected static final String SERVLET_URL =
        "/nbc/compress/firmwareUpdate/updateDevices";

    /** The firmware updates to run, mapped to their devices. */
    protected Map<UpdateDefinition, List<String>> updateDeviceMapping;

    // Result reported by the server
    protected boolean wasSuccessful;
    protected Object errorInfo;

    /**
     * UpdateDevicesRequester Constructor.
     * @param host The netbotz rpcHost.
     * @param updateDeviceMapping The updates to run mapped to the devices to run them on.
     */
    public UpdateDevicesRequester(Host host, Map<UpdateDefinition, List<String>> updateDeviceMapping) {
        super(host, SERVLET_URL);
        // The map is held as given and is only serialized when the hints are built, so any change
        // the caller makes before then is what gets sent.
        this.updateDeviceMapping = updateDeviceMapping;
    }

    /**
     * Get the HTTP hints from the super-method and add in the
     * update to device mapping.
     * @return The http hints carrying the updates to run.
     * @throws IOException When there are problems writing to the stream.
     */
    @Override
    protected HttpHints decorateHttpHints(HttpHints hints)
    throws IOException {
        // Get the smarter base hints.
        HttpHints httpHints = super.decorateHttpHints(hints);

        // Add the additional update info.
        httpHints.addParameter(UPDATE_DEVICE_MAPPING, objectToXml(updateDeviceMapping));

        // The returned hints are the base hints plus the UPDATE_DEVICE_MAPPING parameter holding
        // the map converted by objectToXml.
        return httpHints;
    }


    protected void handleXmlResult(ObjectInputStream input)
    throws ClassNotFoundException, IOException {
        // An error object follows in the stream only when the flag is false; on success nothing
        // more is read.
        wasSuccessful = (Boolean) input.readObject();
        if (!wasSuccessful) {
            errorInfo = input.readObject();
        }
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && wasSuccessful;
    }

}
