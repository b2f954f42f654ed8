package com.obmenix.isxc.services;

/**
 * 
 * Whereas the IServiceService will coordinate many background services, this
 * interface allows implementers to do All their work in a background thread by
 * returning a single identifier.
 * 
 */
public interface IBackgroundStartupService extends IStartupService {

	/**
	 * stops the background thread and prevents the service from processing
	 * 
	 */
	void stop();

	/**
	 * Reports whether stop() has been called. The flag stays set once stop() has been called.
	 */
	boolean isStopped();

	/**
	 * performs the given unit of work
	 * @param runnable
	 * @return true if the work was done
	 */
	boolean doWork(Runnable runnable);

}
