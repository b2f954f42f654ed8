/*
 * Asks the server to delete an image by sending its id as the single "id" parameter to the image
 * delete endpoint.
 */
package com.obmenix.isxc.maps.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

public class DeleteImageRequestor extends AbstractXmlServerRequester {

	private final String id;

	public DeleteImageRequestor(Host host, String id) {
		super(host, "/nbc/image/delete", false);
		this.id = id;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		HttpHints httpHints = super.decorateHttpHints(hints);
		httpHints.addParameter("id", this.id);
		return httpHints;
	}

}
