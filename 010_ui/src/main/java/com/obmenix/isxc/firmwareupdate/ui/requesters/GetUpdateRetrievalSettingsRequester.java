/*
 * Fetches the server's current firmware update retrieval settings. The reply is read as a Boolean
 * flag followed by either the UpdateRetrievalSettings object or an error object, so the read order
 * must match the server's write order. getSettings stays null unless that flag was true.
 */
package com.obmenix.isxc.firmwareupdate.ui.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.updateRetrieval.UpdateRetrievalSettings;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetUpdateRetrievalSettingsRequester extends
		AbstractXmlServerRequester {

	protected static final String SERVLET_URL = "/nbc/compress/firmwareUpdate/getRetrievalSettings"; //$NON-NLS-1$
	protected UpdateRetrievalSettings settings;
	protected boolean wasSuccessful;
	protected Object errorInfo;

	/**
	 * Creates a new request using the specified host.
	 * 
	 * @param host
	 */
	public GetUpdateRetrievalSettingsRequester(Host host) {
		super(host, SERVLET_URL);
	}

	@Override
	protected void handleXmlResult(ObjectInputStream input)
			throws ClassNotFoundException, IOException {
		wasSuccessful = (Boolean) input.readObject();
		if (wasSuccessful) {
			settings = (UpdateRetrievalSettings) input.readObject();
		} else {
			errorInfo = input.readObject();
		}
	}
	
	@Override
	public boolean isSuccess() {
		// A completed request whose server flag was false still reports failure.
		return super.isSuccess() && wasSuccessful;
	}
	
	/**
	 * @return the current settings for firmware update retrieval.
	 */
	public UpdateRetrievalSettings getSettings() {
		return settings;
	}

}
