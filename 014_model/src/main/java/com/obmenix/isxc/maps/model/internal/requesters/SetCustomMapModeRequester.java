/*
 * Sends a new map view mode to the server, serialized with objectToXml, as the "mode" parameter.
 */
package com.obmenix.isxc.maps.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.map.MapViewMode;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

public class SetCustomMapModeRequester extends AbstractXmlServerRequester {

    private final MapViewMode _mode;

    public SetCustomMapModeRequester(Host host, MapViewMode mode) {
        super(host, "/nbc/compress/map/setMode");
        this._mode = mode;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        HttpHints httpHints = super.decorateHttpHints(hints);
        hints.addParameter("mode", objectToXml(_mode));
        return httpHints;
    }
}
