/*
 * Builds the request that updates one custom property on the host. The constructor fixes the
 * updateCustomProperty path and stores the property. decorateHttpHints starts from the base class
 * hints and adds the property, converted by objectToXml, as the CustomProperty parameter. Nothing
 * from the response is kept.
 */
package com.obmenix.isxc.customproperties.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.customprops.CustomProperty;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

/**
 * Handles the request in updating custom property on the host.
 */
public class UpdateCustomPropertyRequester extends AbstractXmlServerRequester {

	/**
	 * Set once in the constructor; its state at the time decorateHttpHints runs is what gets sent.
	 */
	private final CustomProperty customProperty;

	/**
	 * Constructs the update custom property.
	 * 
	 * @param host
	 *            Host.
	 * @param customProperty
	 *            Custom property.
	 */
	public UpdateCustomPropertyRequester(final Host host,
			final CustomProperty customProperty) {
		super(host, "/nbc/compress/customproperties/updateCustomProperty");
		this.customProperty = customProperty;
	}

	/**
	 * Override to update the HTTP hints request parameter.
	 */
	@Override
	protected HttpHints decorateHttpHints(final HttpHints hints)
			throws IOException {
		HttpHints httpHints = super.decorateHttpHints(hints);
		// The custom property.
		httpHints.addParameter("CustomProperty", objectToXml(customProperty));
		return httpHints;
	}
}
