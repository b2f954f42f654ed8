/*
 * Asks the host's firmware-update servlet for the status of update retrieval and reads back a
 * serialized reply. The reply is a Boolean flag followed by either an UpdateRetrievalStatus or an
 * error object. isSuccess requires both the base requester's result and that flag.
 * getRetrievalStatus stays null until a successful reply has been read.
 */
package com.obmenix.isxc.firmwareupdate.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.updateRetrieval.UpdateRetrievalStatus;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Request the update retrieval status from the server.
 */

public class UpdateRetrievalStatusRequester extends AbstractXmlServerRequester {

    /** The position on the server to get the update retrieval progress. */
    protected static final String SERVLET_URL = "/nbc/compress/firmwareUpdate/getRetrievalStatus";

    /** The retrieved update retrieval status. */
    protected UpdateRetrievalStatus retrievalStatus;

    // Result reported by the server
    protected boolean wasSuccessful;
    protected Object errorInfo;

    public UpdateRetrievalStatusRequester(Host host) {
        super(host, SERVLET_URL);
    }

    protected void handleXmlResult(ObjectInputStream input)
            throws ClassNotFoundException, IOException {
        // The flag comes first and decides whether the next object is read as the retrieval status
        // or kept as error info.
        wasSuccessful = (Boolean)input.readObject();
        if (wasSuccessful) {
            retrievalStatus = (UpdateRetrievalStatus)input.readObject();
        } else {
            errorInfo = input.readObject();
        }
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && wasSuccessful;
    }

    /**
     * The retrieved update retrieval status.
     * @return The status of the update retrieval.
     */
    public UpdateRetrievalStatus getRetrievalStatus() {
        return retrievalStatus;
    }

}
