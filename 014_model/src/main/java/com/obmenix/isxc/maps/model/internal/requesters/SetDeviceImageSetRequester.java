/*
 * Assigns one device image set to several devices. Each device id is sent as a repeated
 * "nbDeviceID" parameter, together with the image set's id as "deviceimageset".
 */
package com.obmenix.isxc.maps.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceImageSet;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.Collection;

public class SetDeviceImageSetRequester extends AbstractXmlServerRequester {

    /**
     * Held by reference and iterated only when the request is built, so later changes to the
     * collection are included.
     */
    private final Collection<Device> _devices;
    private final DeviceImageSet _imageSet;

    public SetDeviceImageSetRequester(Host host, Collection<Device> devices, DeviceImageSet deviceImageSet) {
        super(host, "/nbc/compress/map/setDeviceImageSet");
        _devices = devices;
        _imageSet = deviceImageSet;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        HttpHints httpHints = super.decorateHttpHints(hints);
        for(Device device : _devices){
            httpHints.addParameter("nbDeviceID", device.getId());
        }
        // With a null image set, only the device ids are sent, with no "deviceimageset" parameter.
        if(_imageSet != null){
       		httpHints.addParameter("deviceimageset", _imageSet.getId());
        }
        return httpHints;
    }
}
