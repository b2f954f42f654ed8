/*
 * Requests the unresolved alerts for one or more devices from a host and holds the deserialized
 * result. decorateHttpHints adds each device ID as a separate nbDeviceID parameter,
 * handleXmlResult stores whatever collection comes back, and getAlerts returns it unchanged.
 */
package com.obmenix.isxc.alarm.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.alert.Alert;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

/**
 * Get a set of unresolved alerts for a given bot.
 */
public class UnresolvedAlertsRequester extends AbstractXmlServerRequester {

    /**
     * Iterated when the hints are built, so it must be non-null. An empty collection sends no
     * device parameter at all.
     */
    private final Collection<String> deviceIds;

    private Collection<Alert> alerts;

    /**
     * Construct a request for a given bot.
     * 
     * @param deviceIds
     *            The ID of the device to fetch unresolved alerts for.
     * @param host
     *            The host to fetch the alerts from.
     */
    public UnresolvedAlertsRequester(Collection<String> deviceIds, Host host) {
        super(host, "/nbc/compress/alert/unresolved");
        this.deviceIds = deviceIds;
    }

    /**
     * Retrieve the alerts that were fetched. Will be <code>null</code> until
     * the result has been handled.
     * 
     * @return The fetched alerts.
     */
    public Collection<Alert> getAlerts() {
        return alerts;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected HttpHints decorateHttpHints(HttpHints h) throws IOException {
        HttpHints hints = super.decorateHttpHints(h);
        for (String id : deviceIds) {
            hints.addParameter("nbDeviceID", id);
        }
        return hints;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // After erasure the cast checks only that the object is a Collection. Element types are
        // not checked until the alerts are used, and a null result leaves getAlerts returning
        // null.
        alerts = (Collection<Alert>) input.readObject();
    }
}
