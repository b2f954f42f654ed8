package com.obmenix.isxc.settings.model.server;

import com.obmenix.isxc.settings.model.timesettings.TimeZoneConfig;

/**
 * Commands to the central server the client is logged in to.
 */
public interface ICentralServerService {

	/**
	 * Asks the server to reboot; it tells every client on its event stream.
	 */
	void rebootServer();

	/**
	 * Asks the server to shut down; it tells every client on its event stream.
	 */
	void shutdownServer();

	/**
	 * Asks the server for the time zone and locale it keeps its time in.
	 * 
	 * @return them, or null when the server could not be asked
	 */
	TimeZoneConfig getTimeZoneConfiguration();
}
