/*
 * Builds a request that acknowledges one or more alerts on a host by sending the alert GUIDs,
 * their devices, a status and an optional comment as request parameters. Callers fill the
 * requester through addAlert, setStatus and setComment before the request runs, because
 * decorateHttpHints reads all of that state when it assembles the parameters.
 */
package com.obmenix.isxc.alarm.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.alert.AcknowledgmentStatus;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * A requester for acknowledge an alert.
 */
public class AlarmAcknowledgmentRequester extends AbstractXmlServerRequester {

    private static final String REQ_URL = "/nbc/compress/alert/acknowledgment";

    private static final String ALERTS = "Alerts";

    private static final String STATUS = "Status";

    private static final String COMMENT = "Comment";

    /**
     * GUIDs of the alerts to acknowledge. Because this is a HashSet, adding the same GUID twice
     * sends it once. It is kept apart from devices, so the request does not say which device each
     * GUID came from.
     */
    private final Set<String> alarms = new HashSet<String>();

    /**
     * Each distinct device becomes its own nbDeviceID parameter, so two alerts on one device add
     * that device only once.
     */
    private final Set<String> devices = new HashSet<String>();

    private AcknowledgmentStatus status;

    private String comment;

    /**
     * Construct the requester for the given host.
     * 
     * @param host
     *            The host to send the request to.
     */
    public AlarmAcknowledgmentRequester(Host host) {
        super(host, REQ_URL);
    }

    /**
     * Add an alert to the set we want to acknowledge.
     * 
     * @param device
     *            The device on which the alarm occurred.
     * @param alertGuid
     *            The alert GUID that identifies the alarm.
     */
    public void addAlert(String device, String alertGuid) {
        devices.add(device);
        alarms.add(alertGuid);
    }

    /**
     * Set the status to give to the alerts.
     * 
     * @param status
     *            The status to set.
     */
    public void setStatus(AcknowledgmentStatus status) {
        this.status = status;
    }

    /**
     * Set a comment to add to the acknowledgments.
     * 
     * @param comment
     *            The comment to set (can be empty or <code>null</code>)
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected HttpHints decorateHttpHints(HttpHints h) throws IOException {
        HttpHints ret = super.decorateHttpHints(h);
        for (String device : devices) {
            ret.addParameter("nbDeviceID", device);
        }
        ret.addParameter(ALERTS, objectToXml(alarms));
        ret.addParameter(STATUS, objectToXml(status));
        // A null comment leaves the Comment parameter out entirely, while an empty string is still
        // sent.
        if (comment != null) {
            ret.addParameter(COMMENT, comment);
        }
        return ret;
    }
}
