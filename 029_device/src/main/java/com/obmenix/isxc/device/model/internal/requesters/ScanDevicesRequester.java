/*
 * Sends a list of device ids to the server's scan path as request parameters.
 */
package com.obmenix.isxc.device.model.internal.requesters;

import java.io.IOException;
import java.util.List;

import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.obmenix.isxc.login.ServerConnectionData;

/**
 * Asks the logged-in server to read devices again, one "nbDeviceID" parameter per device.
 */
public class ScanDevicesRequester extends AbstractXmlServerRequester {

	private final List<String>	deviceIds;

	public ScanDevicesRequester(List<String> deviceIds) {
		super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/device/scan", false);
		this.deviceIds = deviceIds;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		HttpHints httpHints = super.decorateHttpHints(hints);
		// Adds one repeated parameter per id, in list order; an empty list sends none. The list
		// reference is kept as given, so changes made before the request runs are sent.
		for (String id : deviceIds) {
			httpHints.addParameter("nbDeviceID", id);
		}
		return httpHints;
	}
}
