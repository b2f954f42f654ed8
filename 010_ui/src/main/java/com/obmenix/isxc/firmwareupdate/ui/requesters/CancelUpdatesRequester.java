/*
 * Asks the server to cancel all pending firmware updates. The reply is read as serialized objects
 * in a fixed order: first a Boolean flag, then either the list of cancelled devices or an error
 * object. The order must match what the server writes. getCancelledUpdates stays null unless the
 * flag was true, so callers check isSuccess first.
 */
package com.obmenix.isxc.firmwareupdate.ui.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class CancelUpdatesRequester extends AbstractXmlServerRequester {

	protected static final String SERVLET_URL = "/nbc/compress/firmwareUpdate/cancelUpdates"; //$NON-NLS-1$
	protected List<Device> cancelledUpdates;
	protected boolean wasSuccessful;
	protected Object error;

	/**
	 * Creates a new request using the specified host.
	 * 
	 * @param host
	 */
	public CancelUpdatesRequester(Host host) {
		super(host, SERVLET_URL);
	}

	@Override
	protected void handleXmlResult(ObjectInputStream input)
			throws ClassNotFoundException, IOException {
		wasSuccessful = (Boolean) input.readObject();
		if (wasSuccessful) {
			cancelledUpdates = (List<Device>) input.readObject();
		} else {
			error = input.readObject();
		}
		
	}
	
	@Override
	public boolean isSuccess() {
		// A request that completed but got a false flag from the server still counts as a failure.
		return super.isSuccess() && wasSuccessful;
	}
	
	/**
	 * @return a list of pending firmware updates that were cancelled.
	 */
	public List<Device> getCancelledUpdates() {
		return cancelledUpdates;
	}
}
