/*
 * Sends one request that sets the same value on a custom property key for several ids at once. The
 * constructor fixes the server path and keeps the key, the id list and the value.
 * decorateHttpHints then adds all three as request parameters to the hints returned by the base
 * class.
 */
package com.obmenix.isxc.customproperties.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.List;

/**
 * Handles the request in sending custom property to the host.
 */
public class CreateBulkCustomPropertyRequester extends
		AbstractXmlServerRequester {

	private final CustomPropertyKey customPropertyKey;
	/**
	 * Kept by reference, not copied, so the list's contents at the time decorateHttpHints runs are
	 * what get sent.
	 */
	private final List<String> varIds;
	private final String value;

	/**
	 * Constructs the create custom property.
	 * 
	 * @param host
	 *            Host.
	 * @param customPropertyKey
	 *            CustomPropertyKey.
	 * @param varIds
	 *            varIds.
	 * @param value
	 *            Values.
	 */
	public CreateBulkCustomPropertyRequester(final Host host,
			final CustomPropertyKey customPropertyKey,
			final List<String> varIds, final String value) {
		super(host, "/nbc/compress/customproperties/createBulkCustomProperty");
		this.customPropertyKey = customPropertyKey;
		this.varIds = varIds;
		this.value = value;
	}

	/**
	 * Override to update the HTTP hints request parameter.
	 */
	@Override
	protected HttpHints decorateHttpHints(final HttpHints hints)
			throws IOException {
		HttpHints httpHints = super.decorateHttpHints(hints);
		// The custom properties.
		httpHints.addParameter("CustomPropertyKey",
				objectToXml(customPropertyKey));
		httpHints.addParameter("varIds", objectToXml(varIds));
		// The value is sent as a plain string, while the key and the id list are converted with
		// objectToXml first.
		httpHints.addParameter("value", value);
		return httpHints;
	}
}
