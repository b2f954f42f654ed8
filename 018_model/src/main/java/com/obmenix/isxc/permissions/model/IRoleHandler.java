package com.obmenix.isxc.permissions.model;

/**
 * Interface for role contributor providing special tail-end of the display
 * string for certain roles
 */
public interface IRoleHandler {
	/**
	 * This is the key the roles service files this handler under; a later handler for the same
	 * family replaces it.
	 */
	public String getRoleFamily();

	public String getDisplayString(String role);
}
