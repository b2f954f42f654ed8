/*
 * Fetches the server's current schedule for firmware update checks. The reply is read as a Boolean
 * flag followed by either the UpdateCheckSchedule or an error object, so the read order must match
 * what the server writes. getSchedule returns null unless that flag was true.
 */
package com.obmenix.isxc.firmwareupdate.ui.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.updateRetrieval.UpdateCheckSchedule;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetUpdateCheckScheduleRequester extends
		AbstractXmlServerRequester {
	
	protected static final String SERVLET_URL = "/nbc/compress/firmwareUpdate/getCheckSchedule"; //$NON-NLS-1$
	protected UpdateCheckSchedule schedule;
	protected boolean wasSuccessful;
	protected Object errorInfo;

	/**
	 * Creates a new request using the specified host.
	 * 
	 * @param host
	 */
	public GetUpdateCheckScheduleRequester(Host host) {
		super(host, SERVLET_URL);
	}

	@Override
	protected void handleXmlResult(ObjectInputStream input)
			throws ClassNotFoundException, IOException {
		wasSuccessful = (Boolean) input.readObject();
		if (wasSuccessful) {
			schedule = (UpdateCheckSchedule) input.readObject();
		} else {
			errorInfo = input.readObject();
		}
	}
	
	@Override
	public boolean isSuccess() {
		// Both the base request and the server's own flag must report success.
		return super.isSuccess() && wasSuccessful;
	}
	
	/**
	 * @return the current schedule for firmware update checks.
	 */
	public UpdateCheckSchedule getSchedule() {
		return schedule;
	}

}
