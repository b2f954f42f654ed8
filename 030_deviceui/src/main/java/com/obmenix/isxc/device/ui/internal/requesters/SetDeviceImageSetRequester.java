/*
 * Posts one device's chosen image set to the server. The constructor keeps the device and the set,
 * and decorateHttpHints adds their ids as request parameters.
 */
package com.obmenix.isxc.device.ui.internal.requesters;

import java.io.IOException;

import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceImageSet;

/**
 * Tells the logged-in server the image set to show a device with; the server answers with a device
 * event.
 */
public class SetDeviceImageSetRequester extends AbstractXmlServerRequester {

	private final Device			device;
	private final DeviceImageSet	imageSet;

	public SetDeviceImageSetRequester(Device device, DeviceImageSet imageSet) {
		super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/map/setDeviceImageSet", false);
		this.device = device;
		this.imageSet = imageSet;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		HttpHints httpHints = super.decorateHttpHints(hints);
		httpHints.addParameter("nbDeviceID", device.getId());
		// imageSet must not be null, since its id is read here. DeviceTypeSettingsDialog builds
		// this requester only with a selected set.
		httpHints.addParameter("deviceimageset", imageSet.getId());
		return httpHints;
	}
}
