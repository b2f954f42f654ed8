/*
 * Retrieves the set of acknowledgments recorded for one alert on one device. The device and alert
 * IDs become the nbDeviceID and Alert parameters. handleXmlResult stores the response object, and
 * getAcknowledgments returns it, or null if no response has been handled yet.
 */
package com.obmenix.isxc.alarm.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentSet;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A requester for retrieving an acknowledgment set.
 */
public class GetAcknowledgmentsRequester extends AbstractXmlServerRequester {

    private static final String REQ_URL = "/nbc/compress/alert/getAcknowledgments";

    private static final String ALERT = "Alert";

    /**
     * The only field written after construction, which is why it is not final.
     */
    private AlarmAcknowledgmentSet acknowledgments;

    private final String deviceId;

    private final String alertId;

    /**
     * Construct a requester for the given device and alert.
     * 
     * @param host
     *            The host to send the request to.
     * @param deviceId
     *            The ID of the device that the alarm occurred on.
     * @param alertId
     *            The ID of the alert.
     */
    public GetAcknowledgmentsRequester(final Host host, final String deviceId, final String alertId) {
        super(host, REQ_URL);
        this.deviceId = deviceId;
        this.alertId = alertId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected HttpHints decorateHttpHints(final HttpHints h) throws IOException {
        final HttpHints ret = super.decorateHttpHints(h);
        ret.addParameter("nbDeviceID", deviceId);
        // The alert ID is sent as a plain string, whereas the acknowledgment-changing requesters
        // convert objects with objectToXml.
        ret.addParameter(ALERT, alertId);
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleXmlResult(final ObjectInputStream input) throws ClassNotFoundException, IOException {
        // The cast throws ClassCastException if the response holds another type. A null object
        // leaves getAcknowledgments returning null.
        acknowledgments = (AlarmAcknowledgmentSet) input.readObject();
    }

    /**
     * Retrieve the acknowledgments from the request.
     * 
     * @return The acknowledgments.
     */
    public AlarmAcknowledgmentSet getAcknowledgments() {
        return acknowledgments;
    }
}
