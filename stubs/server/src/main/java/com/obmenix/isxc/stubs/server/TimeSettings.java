/* Stand-in for the central server: the time zone and locale it keeps its time in. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;

/**
 * The server's time zone and locale, as seeded.
 */
final class TimeSettings {

	private final String	timeZone;
	private final String	locale;

	/**
	 * @param timeZone the time zone's id, e.g. "Asia/Tokyo"
	 * @param locale the locale's id, e.g. "en_US"
	 */
	TimeSettings(String timeZone, String locale) {
		this.timeZone = timeZone;
		this.locale = locale;
	}

	/**
	 * Replies the time zone's id, then the locale's id.
	 */
	void getTimeZoneConfig(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, timeZone, locale);
	}
}
