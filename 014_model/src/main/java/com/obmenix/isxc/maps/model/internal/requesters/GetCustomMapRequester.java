/*
 * Loads the custom map of one device group. The group id is sent as "nbDeviceGroupID", and the
 * response yields the map and then its background image. The getters return these, and both stay
 * null until a response has been handled.
 */
package com.obmenix.isxc.maps.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.map.CustomMap;
import com.netbotz.model.map.MapBackgroundImage;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetCustomMapRequester extends AbstractXmlServerRequester {

    private final String _deviceGroupId;

    private CustomMap _map;
    private MapBackgroundImage _image;

    public GetCustomMapRequester(Host host, String deviceGroupId) {
        super(host, "/nbc/compress/map/getCustomMap");
        _deviceGroupId = deviceGroupId;
    }

    public String getDeviceGroupId(){
        return _deviceGroupId;
    }

    public CustomMap getCustomMap(){
        return _map;
    }

    public MapBackgroundImage getMapBackgroundImage(){
        return _image;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        HttpHints httpHints = super.decorateHttpHints(hints);
        httpHints.addParameter("nbDeviceGroupID", _deviceGroupId);
        return httpHints;
    }

    // the map is followed by its background image in the response stream
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // The reads must stay in this order. Swapping them would fail at the casts with
        // ClassCastException.
        _map = (CustomMap) input.readObject();
        _image = (MapBackgroundImage) input.readObject();
    }
}
