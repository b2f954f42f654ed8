/*
 * Fetches the server's offered device image sets as one serialised collection. imageSets stays
 * null until a response is read, so callers check the request's outcome first, as
 * DeviceTypeSettingsDialog does.
 */
package com.obmenix.isxc.device.ui.internal.requesters;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

import com.netbotz.request.AbstractXmlServerRequester;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.devices.DeviceImageSet;

/**
 * Reads the image sets the logged-in server offers for devices.
 */
public class DeviceImageSetListRequester extends AbstractXmlServerRequester {

	private Collection<DeviceImageSet>	imageSets;

	public DeviceImageSetListRequester() {
		super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/map/getDeviceImageSet");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
		// Unchecked cast: a collection holding other types fails later, where its elements are
		// used, not here.
		imageSets = (Collection<DeviceImageSet>) inputStream.readObject();
	}

	public Collection<DeviceImageSet> getImageSets() {
		return imageSets;
	}
}
