/*
 * Fetches all device image sets from the server. handleXmlResult reads a single serialized object
 * from the response and stores it, and getDeviceImageSets returns that object, or null until a
 * response has been handled.
 */
package com.obmenix.isxc.maps.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.DeviceImageSet;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class DeviceImageSetRequester extends AbstractXmlServerRequester {

    private Collection<DeviceImageSet> _imageSets;

    public DeviceImageSetRequester(Host host) {
        super(host, "/nbc/compress/map/getDeviceImageSet");
    }

    public Collection<DeviceImageSet> getDeviceImageSets(){
        return _imageSets;
    }

    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // Unchecked cast. A ClassCastException is thrown only if the object is not a Collection;
        // element types are not checked here.
        _imageSets = (Collection<DeviceImageSet>) input.readObject();
    }
}
