package com.obmenix.isxc.settings.model.server;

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
}
