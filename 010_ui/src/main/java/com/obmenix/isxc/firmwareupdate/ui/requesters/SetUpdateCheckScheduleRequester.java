/*
 * Sends a new update check schedule to the server and reads back the outcome. The schedule is
 * given to the constructor and is added as an XML request parameter when the HTTP hints are built.
 * The reply is a Boolean flag followed by either the next check date or an error object. Callers
 * check isSuccess and then read getNextDate, or use isDateInPast to tell what kind of failure it
 * was.
 */
package com.obmenix.isxc.firmwareupdate.ui.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.updateRetrieval.UpdateCheckSchedule;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

public class SetUpdateCheckScheduleRequester extends
		AbstractXmlServerRequester {
	protected static final String UPDATE_CHECK_SCHEDULE = "UPDATE_CHECK_SCHEDULE"; //$NON-NLS-1$
	protected static final String SERVLET_URL = "/nbc/compress/firmwareUpdate/setCheckSchedule"; //$NON-NLS-1$
	protected UpdateCheckSchedule schedule;
	protected boolean wasSuccessful;
	protected Object errorInfo;
	protected Date nextDate;

	/**
	 * Creates a new request using the specified host.
	 * 
	 * @param host
	 */
	public SetUpdateCheckScheduleRequester(Host host,
			UpdateCheckSchedule schedule) {
		super(host, SERVLET_URL);
		this.schedule = schedule;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		HttpHints httpHints = super.decorateHttpHints(hints);
		// Base hints are built first and the schedule parameter is added to them, so any
		// parameters the base class sets are kept.
		httpHints.addParameter(UPDATE_CHECK_SCHEDULE, objectToXml(schedule));
		return httpHints;
	}

	@Override
	protected void handleXmlResult(ObjectInputStream input)
			throws ClassNotFoundException, IOException {
		wasSuccessful = (Boolean) input.readObject();

		if (wasSuccessful) {
			nextDate = (Date) input.readObject();
		} else {
			errorInfo = input.readObject();
		}
	}

	@Override
	public boolean isSuccess() {
		return super.isSuccess() && wasSuccessful;
	}

	/**
	 * @return the schedule set for firmware update checks.
	 */
	public UpdateCheckSchedule getSchedule() {
		return schedule;
	}
	
	/**
	 * @return true if the failure occured because the date was in the past
	 */
	public boolean isDateInPast(){
		// Only an IllegalArgumentException returned as the error object counts as a past date. Any
		// other error, or a success, returns false.
		return errorInfo instanceof IllegalArgumentException;
	}
	
	/**
	 * @return the next date for firmware updates
	 */
	public Date getNextDate(){
		return nextDate;
	}
}
