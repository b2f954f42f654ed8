package com.obmenix.isxc.monitoring;

import com.obmenix.isxc.services.IStartupService;

/**
 * Looked up from the workbench; MonitoringServiceFactory returns a new CommunicationsService for
 * this interface.
 */
public interface ICommunicationService extends IStartupService
{
	/**
	 * Restarts the rich client.
	 * 
	 * @param title title of message box
	 * @param message message to display to user
	 * @param delay delay (in milliseconds) before the restart
	 */
	void restartClient(String title, String message, int delay);
	
}
