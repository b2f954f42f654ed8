/*
 * Asks a host to hide or unhide a batch of alerts in one request. addAlert records each device and
 * a hidden flag for each GUID. decorateHttpHints later sends every distinct device as an
 * nbDeviceID parameter, plus the whole GUID-to-flag map converted by objectToXml.
 */
package com.obmenix.isxc.alarm.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A requester for hiding a set of alerts.
 */
public class HideAlertsRequester extends AbstractXmlServerRequester {

    private static final String REQ_URL = "/nbc/compress/alert/hide";

    private static final String ALERTS = "Alerts";

    /**
     * Keyed by alert GUID, so adding the same GUID again overwrites its flag. For example, adding
     * it with true and then false sends false.
     */
    private final Map<String, Boolean> map = new HashMap<String, Boolean>();

    /**
     * Kept separately from map, so the request does not say which device each GUID belongs to.
     */
    private final Set<String> devices = new HashSet<String>();

    /**
     * Construct the requester for the given host.
     * 
     * @param host
     *            The host to send the request to.
     */
    public HideAlertsRequester(Host host) {
        super(host, REQ_URL);
    }

    /**
     * Add an alert to the set we want to hide.
     * 
     * @param device
     *            The device to add.
     * @param alertGuid
     *            The GUID to add.
     * @param hidden
     *            Whether to hide or unhide the alert.
     */
    public void addAlert(String device, String alertGuid, boolean hidden) {
        devices.add(device);
        map.put(alertGuid, hidden);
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
        ret.addParameter(ALERTS, objectToXml(map));
        return ret;
    }
}
