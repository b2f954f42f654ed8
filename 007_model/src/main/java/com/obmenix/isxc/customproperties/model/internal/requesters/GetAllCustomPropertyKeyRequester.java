/*
 * Fetches every custom property key from the host. The request carries only the path set in the
 * constructor. handleXmlResult reads the reply as one list object, and getCustomPropertiesKeys
 * returns it.
 */
package com.obmenix.isxc.customproperties.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Handles the request for reading current custom property key.
 */
public class GetAllCustomPropertyKeyRequester extends AbstractXmlServerRequester {

	/**
	 * Null until handleXmlResult has run.
	 */
	private List<CustomPropertyKey> customPropertyKeys;

	/**
	 * Constructs the get all custom property keys request.
	 * 
	 * @param host
	 *            Host.
	 */
	public GetAllCustomPropertyKeyRequester(final Host host) {
		super(host, "/nbc/compress/customproperties/getAllCustomPropertyKeys");
	}

	public List<CustomPropertyKey> getCustomPropertiesKeys() {
		return customPropertyKeys;
	}

	@Override
	protected void handleXmlResult(final ObjectInputStream input)
			throws ClassNotFoundException, IOException {
		// The cast to List is unchecked: a reply that is not a List throws ClassCastException
		// here, and element types are not checked at all.
		customPropertyKeys = (List<CustomPropertyKey>) input.readObject();
	}

}
