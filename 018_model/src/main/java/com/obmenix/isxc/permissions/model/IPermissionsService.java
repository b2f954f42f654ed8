package com.obmenix.isxc.permissions.model;

import com.obmenix.isxc.services.IStartupService;

import java.util.Map;

/**
 * Startup service that answers permission questions; callers obtain it from the workbench service
 * locator.
 */
public interface IPermissionsService extends IStartupService {
	/**
	 * Determine if the current user has permission for some object
	 * 
	 * @param checkerId
	 *            perm-type checker id to be used
	 * @param params
	 *            the parameters defined for the checker
	 * @return true if the user has permission else false
	 */
	public boolean hasPermission(String checkerId, Map<String, Object> params);

	/**
	 * @return true if the user is an administrator, false otherwise
	 */
	public boolean isAdministrator();
}
