package com.obmenix.isxc.services;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Services that are loaded together, in one order. The registry builds one group per loading key,
 * plus a "foreground" group for services that do not load in the background.
 */
public interface ILoadingGroup {

	/**
	 * Commence the loading of all services in the group
	 */
	void load();
	
	/**
	 * Register a lifecycle listener for lifecycle events on the services and
	 * group
	 * 
	 * @param listener
	 */
	void addListener(IStartupServiceLifeCycleListener listener);

	/**
	 * Remove a previously registered lifecycle listener
	 * 
	 * @param listener
	 */
	void removeListener(IStartupServiceLifeCycleListener listener);
	
	
	boolean isLoading();
	boolean isLoaded();

	
	String getLoadingMessage();
	
	/**
	 * @return the executorService that this group uses to load the services within
	 * the group.
	 */
	ExecutorService getExecutor();

	/**
	 * As built by the registry, the services are listed in load order.
	 */
	List<IStartupService> getServices();

}
