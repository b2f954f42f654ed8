/*
 * Asks the host's firmware-update servlet for the status of the firmware updates and reads back a
 * serialized reply. The reply is a Boolean flag followed by either a list of UpdateStatus entries
 * or an error object. isSuccess requires both the base requester's result and that flag.
 * getUpdateStatus returns null until a successful reply has been read.
 */
package com.obmenix.isxc.firmwareupdate.model.internal.requesters;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.isxc.util.Host;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Request the status of the firmware updates.
 */

public class GetUpdateStatusRequester extends AbstractXmlServerRequester {

    /** The position on the server to get the update status. */
    protected static final String SERVLET_URL = "/nbc/compress/firmwareUpdate/getUpdateStatus";

    /** The retrieved update statuses. */
    protected List<UpdateStatus> updateStatus;

    // Result reported by the server
    protected boolean wasSuccessful;
    protected Object errorInfo;

    public GetUpdateStatusRequester(Host host) {
        super(host, SERVLET_URL);
    }

    protected void handleXmlResult(ObjectInputStream input)
            throws ClassNotFoundException, IOException {
        // The flag comes first and decides whether the next object is read as the status list or
        // kept as error info.
        wasSuccessful = (Boolean)input.readObject();
        if (wasSuccessful) {
            updateStatus = (List<UpdateStatus>)input.readObject();
        } else {
            errorInfo = input.readObject();
        }
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && wasSuccessful;
    }

    /**
     * The retrieved update status.
     * @return The status of the firmware updates.
     */
    public List<UpdateStatus> getUpdateStatus() {
        return updateStatus;
    }

}
