/*
 * Fetches all custom properties from the host, adding no parameters beyond what the base class
 * sets. handleXmlResult stores the single list object read from the reply, and getCustomProperties
 * returns it.
 */
package com.obmenix.isxc.customproperties.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.customprops.CustomProperty;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Handles the request for reading current custom properties.
 */
public class GetAllCustomPropertyRequester extends AbstractXmlServerRequester {

	private List<CustomProperty> customProperties;

	/**
	 * Constructs the get all custom properties request.
	 * 
	 * @param host
	 *            Host.
	 */
	public GetAllCustomPropertyRequester(final Host host) {
		super(host, "/nbc/compress/customproperties/getAllCustomProperties");
	}

	/**
	 * Returns null before a reply has been handled, and returns the deserialized list itself
	 * rather than a copy.
	 */
	public List<CustomProperty> getCustomProperties() {
		return customProperties;
	}

	@Override
	protected void handleXmlResult(final ObjectInputStream input)
			throws ClassNotFoundException, IOException {
		customProperties = (List<CustomProperty>) input.readObject();

	}

}
