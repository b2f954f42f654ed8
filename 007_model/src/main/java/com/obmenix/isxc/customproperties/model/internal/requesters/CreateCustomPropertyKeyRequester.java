/*
 * Asks the host to create a custom property key and keeps the key object the host sends back.
 * decorateHttpHints adds the given key, converted with objectToXml, to the request, and
 * handleXmlResult reads the single object in the response. getCustomPropertyKey returns that
 * reply, not the key passed to the constructor.
 */
package com.obmenix.isxc.customproperties.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Handles the request in sending new custom property name to the host.
 */
public class CreateCustomPropertyKeyRequester extends
		AbstractXmlServerRequester {

	private final CustomPropertyKey customPropertyKey;
	/**
	 * Stays null until handleXmlResult has read a CustomPropertyKey from a response.
	 */
	private CustomPropertyKey newlyCreatedKey = null;

	/**
	 * Constructs the create custom property key.
	 * 
	 * @param host
	 *            Host.
	 * @param customPropertyKey
	 *            Custom property key.
	 */
	public CreateCustomPropertyKeyRequester(final Host host,
			final CustomPropertyKey customPropertyKey) {
		super(host, "/nbc/compress/customproperties/createCustomPropertyKey");
		this.customPropertyKey = customPropertyKey;
	}

	/**
	 * Override to update the HTTP hints request parameter.
	 */
	@Override
	protected HttpHints decorateHttpHints(final HttpHints hints)
			throws IOException {
		HttpHints httpHints = super.decorateHttpHints(hints);
		httpHints.addParameter("CustomPropertyKey",
				objectToXml(customPropertyKey));
		return httpHints;
	}

	protected void handleXmlResult(final ObjectInputStream input)
			throws ClassNotFoundException, IOException {
		Object o = input.readObject();
		// Any other object, including null, is ignored, so in that case the getter keeps returning
		// null.
		if (o instanceof CustomPropertyKey)
			newlyCreatedKey = (CustomPropertyKey) o;
	}

	public CustomPropertyKey getCustomPropertyKey() {
		return newlyCreatedKey;
	}
}
