package com.obmenix.isxc.services.internal;

import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.isxc.services.ILoadingGroup;
import com.obmenix.isxc.services.IServiceService;
import com.obmenix.isxc.services.ServiceRegistryReader;

import java.util.Map;

/**
 * Class: ServiceService 
 * Purpose: Provides access to the loading groups and the ability 
 * 			to check their state
 *
 */
public class ServiceService extends AbstractStartupService implements IServiceService {

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.services.AbstractStartupService#getTaskMessage()
	 */
	@Override
	public String getTaskMessage() {
		return "Loading Service Service...";
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.services.AbstractStartupService#loadModel()
	 */
	@Override
	public boolean loadModel() {
		// There is nothing to load, so this always succeeds and never stops its group.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.services.AbstractStartupService#unloadModel()
	 */
	@Override
	public void unloadModel() {
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.services.IServiceService#isGroupLoading(java.lang.String)
	 */
	@Override
	public boolean isGroupLoading(String loadingGroupKey) {
		// An unknown key gives false rather than an error.
		ILoadingGroup lg = ServiceRegistryReader.getLoadingGroups().
			get(loadingGroupKey);
		if(lg != null)
			return lg.isLoading();
		
		return false;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.services.IServiceService#getLoadingGroup(java.lang.String)
	 */
	@Override
	public ILoadingGroup getLoadingGroup(String loadingGroupKey) {
		// Null when no group is registered under the key.
		ILoadingGroup lg = ServiceRegistryReader.getLoadingGroups().
				get(loadingGroupKey);
		return lg;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.services.IServiceService#getLoadingGroups()
	 */
	@Override
	public Map<String, ILoadingGroup> getLoadingGroups() {
		// Reads the groups from ServiceRegistryReader on every call, so this service holds no
		// state of its own.
		return ServiceRegistryReader.getLoadingGroups();
	}

}
