/*
 * Downloads raw image bytes. The request carries the name, a fixed type of "varid" and the value
 * taken from the nbVarVarID. The whole response body is kept and returned by getBytes, which is
 * null before a response.
 */
package com.obmenix.isxc.maps.model.internal.requesters;

import com.obmenix.botzware.interfaces.nbVarVarID;
import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.request.AbstractServerRequester;

import java.io.IOException;

public class GetImageRequester extends AbstractServerRequester {

	private final String name;
	/**
	 * Must be non-null when the request is built, because getValue is called on it in
	 * decorateHttpHints.
	 */
	private final nbVarVarID value;
	private byte[] bytes;

	public GetImageRequester(Host host, String name, nbVarVarID value) {
		super(host, "/nbc/image/get");
		this.name = name;
		this.value = value;
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	protected void handleHttpResult(HttpResult result) throws IOException {
		// Keeps the raw body unchanged; this class does no XML deserialization, unlike the map
		// requesters.
		bytes = result.getResult();
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		HttpHints httpHints = super.decorateHttpHints(hints);
		httpHints.addParameter("name", this.name);
		httpHints.addParameter("type", "varid");
		httpHints.addParameter("value", this.value.getValue());
		return httpHints;
	}

}
