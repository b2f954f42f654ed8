/*
 * Reads the current map view mode from the server. The response's single object is stored, and
 * getMode returns it, or null before a response is handled.
 */
package com.obmenix.isxc.maps.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.map.MapViewMode;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetCustomMapModeRequester extends AbstractXmlServerRequester {

    private MapViewMode _mode;

    public GetCustomMapModeRequester(Host host) {
        super(host, "/nbc/compress/map/getMode");
    }

    public MapViewMode getMode(){
        return _mode;
    }

    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        _mode = (MapViewMode) input.readObject();
    }
}
