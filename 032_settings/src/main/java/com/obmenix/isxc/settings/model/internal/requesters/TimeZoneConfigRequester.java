/*
 * Asks the logged-in server for its time zone and locale and turns the reply into a
 * TimeZoneConfig. The reply is read as two strings in a fixed order, the zone id first and then
 * the locale id.
 */
package com.obmenix.isxc.settings.model.internal.requesters;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.TimeZone;

import com.netbotz.request.AbstractXmlServerRequester;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.model.timesettings.TimeZoneConfig;

/**
 * Asks the logged-in server for its time zone and locale; the answer carries the time zone's id, then
 * the locale's id.
 */
public class TimeZoneConfigRequester extends AbstractXmlServerRequester {

	/**
	 * This stays null until a reply has been read, which is why a failed query yields null.
	 */
	private TimeZoneConfig	timeZoneConfig;

	public TimeZoneConfigRequester() {
		super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/timesettings/getTimeZoneConfig");
	}

	@Override
	protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
		// TimeZone.getTimeZone falls back to GMT for an id it does not know, so an unknown zone
		// does not throw.
		TimeZone zone = TimeZone.getTimeZone((String) inputStream.readObject());
		timeZoneConfig = new TimeZoneConfig(zone, (String) inputStream.readObject());
	}

	public TimeZoneConfig getTimeZoneConfig() {
		return timeZoneConfig;
	}
}
