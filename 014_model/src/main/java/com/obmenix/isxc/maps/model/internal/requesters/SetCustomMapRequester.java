/*
 * Saves a custom map to the server. The map is sent serialized as the "map" parameter, and the map
 * read back from the response replaces the held one. getCustomMap therefore returns the map that
 * was passed in until a response arrives, and the server's copy after that.
 */
package com.obmenix.isxc.maps.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.map.CustomMap;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SetCustomMapRequester extends AbstractXmlServerRequester {

    private CustomMap _map;

    public SetCustomMapRequester(Host host, CustomMap map) {
        super(host, "/nbc/compress/map/setCustomMap");
        this._map = map;
    }

    public CustomMap getCustomMap(){
        return _map;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        final HttpHints httpHints = super.decorateHttpHints(hints);
        httpHints.addParameter("map", objectToXml(_map));
        return httpHints;
    }

    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // This overwrites the map that was sent, so building the request again would send the
        // returned copy.
        _map = (CustomMap) input.readObject();
    }
}
