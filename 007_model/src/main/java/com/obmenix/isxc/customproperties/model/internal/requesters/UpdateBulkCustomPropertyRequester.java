/*
 * Builds one request that updates several custom properties on the host. The constructor fixes the
 * updateCustomProperties path and stores the list. decorateHttpHints adds the whole list,
 * converted by objectToXml, as a single CustomProperty parameter after the base class has
 * decorated the hints.
 */
package com.obmenix.isxc.customproperties.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.customprops.CustomProperty;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.List;

/**
 * Handles the request in updating custom properties on the host.
 */
public class UpdateBulkCustomPropertyRequester extends
		AbstractXmlServerRequester {

	/**
	 * Despite the singular name, this holds the whole list, kept by reference rather than copied.
	 */
	private final List<CustomProperty> customProperty;

	/**
	 * Constructs the update bulk custom property.
	 * 
	 * @param host
	 *            Host.
	 * @param customProperty
	 *            Custom properties.
	 */
	public UpdateBulkCustomPropertyRequester(final Host host,
			final List<CustomProperty> customProperty) {
		super(host, "/nbc/compress/customproperties/updateCustomProperties");
		this.customProperty = customProperty;
	}

	/**
	 * Override to update the HTTP hints request parameter.
	 */
	@Override
	protected HttpHints decorateHttpHints(final HttpHints hints)
			throws IOException {
		HttpHints httpHints = super.decorateHttpHints(hints);
		// The custom properties.
		httpHints.addParameter("CustomProperty", objectToXml(customProperty));
		return httpHints;
	}
}
