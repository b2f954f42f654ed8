/*
 * Builds the request that changes an existing custom property key on the host. The constructor
 * fixes the updateCustomPropertyKey path and stores the key. decorateHttpHints adds it, converted
 * by objectToXml, under the CustomPropertyKey parameter. Unlike the create request, no reply is
 * read, so the caller gets no updated key back.
 */
package com.obmenix.isxc.customproperties.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

/**
 * Handles the request in updating the given Custom Property Key on the host.
 */
public class UpdateCustomPropertyKeyRequester extends AbstractXmlServerRequester {

	private final CustomPropertyKey customPropertyKey;

	/**
	 * Constructs the update custom property key.
	 * 
	 * @param host
	 *            Host.
	 * @param customPropertyKey
	 *            Custom property key.
	 */
	public UpdateCustomPropertyKeyRequester(final Host host,
			final CustomPropertyKey customPropertyKey) {
		super(host, "/nbc/compress/customproperties/updateCustomPropertyKey");
		this.customPropertyKey = customPropertyKey;
	}

	/**
	 * Override to update the HTTP hints request parameter.
	 */
	@Override
	protected HttpHints decorateHttpHints(final HttpHints hints)
			throws IOException {
		// The base class decorates the hints first, and the key is added to the object it returns.
		HttpHints httpHints = super.decorateHttpHints(hints);
		// The custom properties key.
		httpHints.addParameter("CustomPropertyKey", objectToXml(customPropertyKey));
		return httpHints;
	}
}
