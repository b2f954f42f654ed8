package com.obmenix.isxc.permissions.model;

import java.util.Map;

/**
 * Interface for a permission-type verifier providing a test for specific type
 * of permission of interest.
 */
public interface IVerifyPermissions {
	/**
	 * Checkers are built by reflection, so implementations need an accessible no-argument
	 * constructor.
	 */
	public boolean verifyPermissions(Map<String, Object> params);
}
