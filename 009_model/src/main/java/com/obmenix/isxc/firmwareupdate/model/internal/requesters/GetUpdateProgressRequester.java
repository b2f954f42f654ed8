/*
 * Asks the host's firmware-update servlet for the progress of the running update and reads back a
 * serialized reply. The reply is a Boolean flag followed by either an UpdateProgress object or an
 * error object. isSuccess requires both the base requester's result and that flag.
 * getUpdateProgress stays null until a successful reply has been read.
 */
package com.obmenix.isxc.firmwareupdate.model.internal.requesters;

import com.obmenix.firmwareUpdate.UpdateProgress;
import com.obmenix.isxc.util.Host;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Request the firmware update progress from the server.
 */

public class GetUpdateProgressRequester extends AbstractXmlServerRequester {

    /** The position on the server to get the update progress. */
    protected static final String SERVLET_URL = "/nbc/compress/firmwareUpdate/getUpdateProgress";

    /** The retrieved update progress. */
    protected UpdateProgress updateProgress;

    // Result reported by the server
    protected boolean wasSuccessful;
    protected Object errorInfo;

    public GetUpdateProgressRequester(Host host) {
        super(host, SERVLET_URL);
    }

    protected void handleXmlResult(ObjectInputStream input)
            throws ClassNotFoundException, IOException {
        // The flag comes first in the stream and decides whether the next object is read as
        // progress or kept as error info.
        wasSuccessful = (Boolean)input.readObject();
        if (wasSuccessful) {
            updateProgress = (UpdateProgress)input.readObject();
        } else {
            errorInfo = input.readObject();
        }
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && wasSuccessful;
    }

    /**
     * The retrieved update progress.
     * @return The progress of the firmware update.
     */
    public UpdateProgress getUpdateProgress() {
        return updateProgress;
    }

}
