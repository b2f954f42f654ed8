/*
 * Builds one request that deletes a list of custom properties on the host. The whole list is
 * converted by objectToXml into a single parameter. That parameter is named CustomProperty, the
 * same name the single delete request uses, so the server path, not the parameter name, tells the
 * two requests apart.
 */
package com.obmenix.isxc.customproperties.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.customprops.CustomProperty;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.List;

/**
 * Handles the request in deleting custom properties on the host.
 */
public class DeleteCustomPropertyBulkRequester extends
		AbstractXmlServerRequester {

	/**
	 * Kept by reference, so the list's contents at the time decorateHttpHints runs are what get
	 * sent.
	 */
	private final List<CustomProperty> customProperties;

	/**
	 * Constructs the delete custom properties.
	 * 
	 * @param host
	 *            Host.
	 * @param customProperties
	 *            Custom properties.
	 */
	public DeleteCustomPropertyBulkRequester(final Host host,
			final List<CustomProperty> customProperties) {
		super(host, "/nbc/compress/customproperties/deleteCustomProperties");
		this.customProperties = customProperties;
	}

	/**
	 * Override to update the HTTP hints request parameter.
	 */
	@Override
	protected HttpHints decorateHttpHints(final HttpHints hints)
			throws IOException {
		HttpHints httpHints = super.decorateHttpHints(hints);
		// The custom properties.
		httpHints.addParameter("CustomProperty", objectToXml(customProperties));
		return httpHints;
	}
}
