package com.obmenix.isxc.permissions.model;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.security.Role;

import java.util.List;
import java.util.Set;

/**
 * Families are known only through loaded role handlers, and each family also gets a generated
 * no-access role.
 */
public interface IRolesService extends IStartupService {
	/**
	 * Display string for role identifying "no access"
	 */
	public static final String ROLE_NO_ACCESS_DISPLAY = "No Access";

	/**
	 * Ersatz permission for making "no access" role to keep Role defined
	 */
	public static final Permission PERMISSION_NO_ACCESS = Permission.createPermission("PERM_NO_ACCESS");

	/**
	 * Get non-general part of role display string for given role and family,
	 * may be null if none
	 * 
	 * @param family
	 * @param role
	 * @return the special display
	 */
	public String getDisplayString(String family, String role);

	/**
	 * @return set of families of roles contributed by contributions
	 */
	public Set<String> getRolesFamilies();

	/**
	 * Get list of roles licensed by the server for the given family, including
	 * the none role
	 * 
	 * @param family
	 *            the roles family
	 * @return list of roles
	 */
	public List<Role> getRolesInFamily(String family);

	/**
	 * @param family
	 * @return the no access role for the family
	 */
	public Role getNoAccessRole(String family);
}
