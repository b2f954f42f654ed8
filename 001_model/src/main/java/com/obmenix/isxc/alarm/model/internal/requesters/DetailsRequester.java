/*
 * Fetches a single alert from a host, identified by its device, alert time and GUID, and keeps the
 * deserialized Alert for the caller. decorateHttpHints supplies the three identifying parameters,
 * and handleXmlResult stores the object read from the response. getAlert therefore returns
 * something useful only after the response has been handled.
 */
package com.obmenix.isxc.alarm.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.alert.Alert;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * This requester retrieves an alert object based on a guid.
 */
public class DetailsRequester extends AbstractXmlServerRequester {

    private final String _deviceId;

    private final long _alertTime;

    private final String _alertGuid;

    /**
     * Null until handleXmlResult runs. It is not final because it is filled after construction.
     */
    private Alert _alert;

    /**
     * Construct a requester for the given alert.
     * 
     * @param deviceId
     *            The device ID for the alert.
     * @param alertTime
     *            The time the alert occurred.
     * @param alertGuid
     *            The GUID of the alert.
     * @param host
     *            The host to request the alert from.
     */
    public DetailsRequester(final String deviceId, final long alertTime, final String alertGuid, final Host host) {
        super(host, "/nbc/compress/alert/details");
        _deviceId = deviceId;
        _alertTime = alertTime;
        _alertGuid = alertGuid;
    }

    /**
     * Retrieve the alert.
     * 
     * @return The retrieved alert object.
     */
    public Alert getAlert() {
        return _alert;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected HttpHints decorateHttpHints(final HttpHints h) throws IOException {
        final HttpHints hints = super.decorateHttpHints(h);
        hints.addParameter("nbDeviceID", _deviceId);
        // The alert time goes out as the decimal string of the long value.
        hints.addParameter("time", Long.toString(_alertTime));
        hints.addParameter("alertGuid", _alertGuid);
        return hints;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleXmlResult(final ObjectInputStream input) throws ClassNotFoundException, IOException {
        // The cast throws ClassCastException if the response holds anything other than an Alert. A
        // null object is stored as null.
        _alert = (Alert) input.readObject();
    }
}
