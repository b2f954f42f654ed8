/*
 * Sends new firmware update retrieval settings to the server. The settings are passed to the
 * constructor and added as an XML request parameter when the HTTP hints are built. On success the
 * reply holds only a Boolean flag. On failure an error object follows the flag. isSuccess combines
 * that flag with the base request's result.
 */
package com.obmenix.isxc.firmwareupdate.ui.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.updateRetrieval.UpdateRetrievalSettings;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SetUpdateRetrievalSettingsRequester extends
		AbstractXmlServerRequester {
	
	protected static final String UPDATE_RETRIEVAL_SETTINGS = "UPDATE_RETRIEVAL_SETTINGS"; //$NON-NLS-1$
	protected static final String SERVLET_URL = "/nbc/compress/firmwareUpdate/setRetrievalSettings"; //$NON-NLS-1$
	protected UpdateRetrievalSettings settings;
	protected boolean wasSuccessful;
	protected Object errorInfo;

	/**
	 * Creates a new request using the specified host.
	 * 
	 * @param host
	 */
	public SetUpdateRetrievalSettingsRequester(Host host, UpdateRetrievalSettings settings) {
		super(host, SERVLET_URL);
		this.settings = settings;
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		HttpHints httpHints = super.decorateHttpHints(hints);
		// Added after the base hints are built, so parameters set by the base class are kept
		// alongside the settings.
		httpHints.addParameter(UPDATE_RETRIEVAL_SETTINGS, objectToXml(settings));
		return httpHints;
	}

	@Override
	protected void handleXmlResult(ObjectInputStream input)
			throws ClassNotFoundException, IOException {
		wasSuccessful = (Boolean) input.readObject();
		// Success sends nothing after the flag, so the stream is read again only when the server
		// reports failure.
		if (!wasSuccessful) {
			errorInfo = input.readObject();
		}
	}
	
	@Override
	public boolean isSuccess() {
		return super.isSuccess() && wasSuccessful;
	}
}
