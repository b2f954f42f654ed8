/*
 * Queries a host for the alerts of several devices between a start and an end time. Each device is
 * sent as its own nbDeviceID parameter, alongside startdate and enddate. The handler stores the
 * deserialized collection, and getAlerts returns it, or an empty list when nothing has been
 * stored.
 */
package com.obmenix.isxc.alarm.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.alert.Alert;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This requester retrieves all alerts based on given query parameters.
 */
public class AlertsByDateRequester extends AbstractXmlServerRequester {

    private final Collection<String> deviceIds;

    private final long starttime;

    private final long endtime;

    /**
     * Stays null until a response is handled or getAlerts is first called.
     */
    private Collection<Alert> alerts;

    /**
     * Construct a requester for the given device(s).
     * 
     * @param deviceIds
     *            The IDs of the devices to fetch alerts for.
     * @param starttime
     *            The starting time to get alerts for.
     * @param endtime
     *            The ending time.
     * @param host
     *            The host to request the alerts from.
     */
    public AlertsByDateRequester(Collection<String> deviceIds, long starttime, long endtime, Host host) {
        super(host, "/nbc/compress/alert/alertsByDate");
        this.deviceIds = deviceIds;
        this.starttime = starttime;
        this.endtime = endtime;
    }

    /**
     * Retrieve the alerts.
     * 
     * @return The alerts. Will never be <code>null</code>.
     */
    public Collection<Alert> getAlerts() {
        // Creates the empty list lazily and keeps it, so repeated calls made before any response
        // return the same instance.
        if (alerts == null) {
            alerts = new ArrayList<Alert>();
        }
        return alerts;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        HttpHints httpHints = super.decorateHttpHints(hints);
        for (String id : deviceIds) {
            httpHints.addParameter("nbDeviceID", id);
        }
        // Both bounds are passed as plain decimal strings of the long values.
        httpHints.addParameter("startdate", Long.toString(starttime));
        httpHints.addParameter("enddate", Long.toString(endtime));
        return hints;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // Replaces any list created earlier by getAlerts. If the response holds null, the next
        // getAlerts call substitutes an empty list. The unchecked cast does not check element
        // types.
        alerts = (Collection<Alert>) input.readObject();
    }
}
