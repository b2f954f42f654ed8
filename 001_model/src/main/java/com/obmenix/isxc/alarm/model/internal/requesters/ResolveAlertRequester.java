/*
 * Asks a host to resolve one alert. It sends the alert and a second host object, each converted
 * with objectToXml, plus the alert's device ID.
 */
package com.obmenix.isxc.alarm.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.alert.Alert;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

/**
 * A requester for resolving an alert.
 */
public class ResolveAlertRequester extends AbstractXmlServerRequester {

    private final Alert alert;

    /**
     * Holds the botHost argument, not the host the request is sent to; that one is passed to the
     * superclass constructor.
     */
    private final Host host;

    /**
     * Construct a requester for the given alert resolution.
     * 
     * @param alert
     *            The alert to resolve.
     * @param host
     *            The host to send the request to.
     * @param botHost
     *            The bot host object to resolve.
     */
    public ResolveAlertRequester(Alert alert, Host host, Host botHost) {
        super(host, "/nbc/compress/alert/resolve");
        this.alert = alert;
        this.host = botHost;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected HttpHints decorateHttpHints(HttpHints h) throws IOException {
        HttpHints hints = super.decorateHttpHints(h);
        hints.addParameter("alert", objectToXml(alert));
        hints.addParameter("host", objectToXml(host));
        // The alert must be non-null here, because getDeviceId is called on it.
        hints.addParameter("nbDeviceID", alert.getDeviceId());
        return hints;
    }
}
