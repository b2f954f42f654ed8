/*
 * Asks the server to delete a custom map by sending the whole map, serialized with objectToXml, as
 * the "map" request parameter.
 */
package com.obmenix.isxc.maps.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.map.CustomMap;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

public class DeleteCustomMapRequester extends AbstractXmlServerRequester {

	private final CustomMap map;

	public DeleteCustomMapRequester(Host host, CustomMap customMap) {
		super(host, "/nbc/compress/map/deleteCustomMap");
		this.map = customMap;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		// The base class hints are kept, and the map parameter is added on top of them.
		HttpHints httpHints = super.decorateHttpHints(hints);
		httpHints.addParameter("map", objectToXml(map));
		return httpHints;
	}
}
