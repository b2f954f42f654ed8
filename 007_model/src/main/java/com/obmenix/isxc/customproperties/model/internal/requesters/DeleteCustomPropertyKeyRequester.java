/*
 * Builds the request that removes a custom property key on the host. The constructor fixes the
 * deleteCustomPropertyKey path and stores the key. decorateHttpHints adds the key, converted by
 * objectToXml, under the CustomPropertyKey parameter after the base class has decorated the hints.
 * Nothing is read back from the response.
 */
package com.obmenix.isxc.customproperties.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

/**
 * Handles the request in deleting Custom Property Key on the host.
 */
public class DeleteCustomPropertyKeyRequester extends AbstractXmlServerRequester {

	private final CustomPropertyKey customPropertyKey;

	/**
	 * Constructs the delete custom property key.
	 * 
	 * @param host
	 *            Host.
	 * @param customPropertyKey
	 *            Custom property key.
	 */
	public DeleteCustomPropertyKeyRequester(final Host host,
			final CustomPropertyKey customPropertyKey) {
		super(host, "/nbc/compress/customproperties/deleteCustomPropertyKey");
		this.customPropertyKey = customPropertyKey;
	}

	/**
	 * Override to update the HTTP hints request parameter.
	 */
	@Override
	protected HttpHints decorateHttpHints(final HttpHints hints)
			throws IOException {
		// The key is added to the hints object returned by the base class, and that same object is
		// returned, so both sets of parameters travel together.
		HttpHints httpHints = super.decorateHttpHints(hints);
		// The custom property key.
		httpHints.addParameter("CustomPropertyKey", objectToXml(customPropertyKey));
		return httpHints;
	}
}
