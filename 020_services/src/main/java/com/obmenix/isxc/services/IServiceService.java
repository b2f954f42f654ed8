package com.obmenix.isxc.services;

import java.util.Map;

/**
 * This service is responsible for and contains all model services that SDV requires
 * at all times
 * 
 * Use this model service in clients that require at least one of the services
 * it provides
 * 
 * You cannot access objects in the model directly from this class, use their
 * individual model services
 * 
 * Clients should wait for all model service services to be loaded before
 * continuing work.
 * 
 * 
 */
public interface IServiceService extends IStartupService {

	/**
	 * returns true if the loading group is loading, false if it has timed out or
	 * is completed, or doesn't exist
	 * @param loadingGroup
	 * @return
	 */
	public boolean isGroupLoading(String loadingGroup);
	
	/**
	 * @param loadingGroup the key specified in the service
	 * @return null if no loading key in the model, the loading group otherwise
	 */
	public ILoadingGroup getLoadingGroup(String loadingGroup);


	/**
	 * @return the loading groups that will service this model, keyed by loading key
	 */
	public Map<String, ILoadingGroup> getLoadingGroups();
	
}
