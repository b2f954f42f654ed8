/*
 * Asks a host to delete one acknowledgment comment of an alert. The comment object is converted
 * with the inherited objectToXml and sent as the Acknowledgment parameter, together with the
 * device ID. No response handler is overridden here, so this class reads nothing back.
 */
package com.obmenix.isxc.alarm.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentComment;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

/**
 * The requester for the deletion of an acknowledgment.
 */
public class DeleteAcknowledgmentRequester extends AbstractXmlServerRequester {

    private static final String REQ_URL = "/nbc/compress/alert/deleteAcknowledgment";

    private static final String ACKNOWLEDGMENT = "Acknowledgment";

    /**
     * The whole comment object is serialized into the request, rather than a separate identifier.
     */
    private final AlarmAcknowledgmentComment comment;

    private final String deviceId;

    /**
     * Construct the requester for the given device and comment.
     * 
     * @param host
     *            The host to send the request to.
     * @param comment
     *            The comment to delete.
     * @param deviceId
     *            The device the comment belongs to.
     */
    public DeleteAcknowledgmentRequester(final Host host, final AlarmAcknowledgmentComment comment,
            final String deviceId) {
        super(host, REQ_URL);
        this.comment = comment;
        this.deviceId = deviceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected HttpHints decorateHttpHints(final HttpHints h) throws IOException {
        final HttpHints ret = super.decorateHttpHints(h);
        // The comment is converted at the moment the hints are built, so any change to it after
        // construction is still sent.
        ret.addParameter(ACKNOWLEDGMENT, objectToXml(comment));
        ret.addParameter("nbDeviceID", deviceId);
        return ret;
    }
}
