/*
 * Holds the server's time zone and its locale id together, as the time settings query returns
 * them. Both values are fixed once the object is built.
 */
package com.obmenix.isxc.settings.model.timesettings;

import java.util.TimeZone;

/**
 * The time zone and locale the central server keeps its time in.
 */
public class TimeZoneConfig {

	/**
	 * This may be GMT when the server sent a zone id that Java does not know.
	 */
	private final TimeZone	currentTimeZone;
	private final String	currentLocale;

	/**
	 * @param currentLocale the locale's id, e.g. "en_US"
	 */
	public TimeZoneConfig(TimeZone currentTimeZone, String currentLocale) {
		this.currentTimeZone = currentTimeZone;
		this.currentLocale = currentLocale;
	}

	public TimeZone getCurrentTimeZone() {
		return currentTimeZone;
	}

	/**
	 * @return the locale's id, e.g. "en_US"
	 */
	public String getCurrentLocale() {
		return currentLocale;
	}
}
