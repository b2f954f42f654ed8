package com.obmenix.isxc.permissions.model.internal;

import com.obmenix.isxc.permissions.model.IRoleHandler;
import com.obmenix.isxc.permissions.model.IRolesService;
import com.obmenix.isxc.permissions.model.internal.requesters.LoadRolesRequester;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.security.Role;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Families are the keys of the loaded role handlers, and each family gets one generated no-access
 * role.
 */
public class RolesService extends AbstractStartupService implements IRolesService {
	/**
	 * Extension point id for role contributions
	 */
	public static final String CONTRIBUTION_EXTENSION_POINT_ID = "com.obmenix.isxc.permissions.model.rolecontributions";

	/**
	 * Element name for role contributions
	 */
	public static final String CONTRIBUTION_ELEMENT = "rolecontributions";

	/**
	 * Attribute name for role contribution class
	 */
	public static final String CLASS_ATTRIBUTE = "class";

	/**
	 * XML child name for sub-element for java object contribution
	 */
	public static final String OBJECT_ATTRIBUTE = "roleHandler";

	/**
	 * Display string for role identifying "no access"
	 */
	public static final String ROLE_NO_ACCESS_DISPLAY = "No Access";

	/**
	 * Ersatz permission for making "no access" role to keep Role defined
	 */
	public static final Permission PERMISSION_NO_ACCESS = Permission.createPermission("PERM_NO_ACCESS");

	/**
	 * Map of role handlers, keyed by role family string
	 */
	private Map<String, IRoleHandler> roleHandlers;

	/**
	 * Map of no access roles for each family, keyed by role family string
	 */
	private Map<String, Role> noAccessRoles;

	// Implement StartupService

	@Override
	public String getTaskMessage() {
		return Messages.loadingRolesModel;
	}

	@Override
	public boolean loadModel() {
		String className;

		// Load the roles data from the server
		LoadRolesRequester loadRoles = new LoadRolesRequester();
		// Its success decides the result of loadModel, but handlers and no-access roles are still
		// built when it fails.
		loadRoles.run();
		boolean result = loadRoles.isSuccess();

		// Get all the contributions to the role contribution extension
		this.roleHandlers = new HashMap<String, IRoleHandler>();
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint(CONTRIBUTION_EXTENSION_POINT_ID);
		IExtension[] extensions = extensionPoint.getExtensions();

		for (IExtension extension : extensions) {
			// Go through each contributing extension found
			IConfigurationElement[] configElements = extension.getConfigurationElements();

			for (IConfigurationElement configElement : configElements) {
				// Look through to a role-contribution
				if (configElement.getName().equals(CONTRIBUTION_ELEMENT)) {
					// Get the role handler class name
					className = null;
					// Only the class of the last roleHandler child is used.
					for (IConfigurationElement childElement : configElement.getChildren()) {
						if (childElement.getName().equals(OBJECT_ATTRIBUTE)) {
							className = childElement.getAttribute(CLASS_ATTRIBUTE);
						}
					}
					// If have a class name for role handler, then have
					// something worthwhile...
					if (className != null) {
						// Get the handler's bundle by contributor
						Bundle bundle = Platform.getBundle(configElement.getContributor().getName());

						// A failure to load or construct a handler skips only that contribution.
						try {
							// Get the model class for the handler
							Class modelClass = bundle.loadClass(className);
							// Get the model for handler roles
							Object object = modelClass.getDeclaredConstructor().newInstance();
							if (object instanceof IRoleHandler) {
								IRoleHandler roleHandler = (IRoleHandler) object;
								// A later handler for the same family replaces an earlier one.
								this.roleHandlers.put(roleHandler.getRoleFamily(), roleHandler);
							}
						} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
								| InvocationTargetException | NoSuchMethodException e) {
							// Eat custom model instantiation failures
						}
					}

				}
			}
		}
		// Make the no access roles for the families
		this.noAccessRoles = new HashMap<String, Role>();
		// This must follow handler loading, because no-access roles are made only for families
		// that have a handler.
		Set<String> families = getRolesFamilies();
		for (String family : families) {
			makeNoAccessRole(family);
		}

		return result;
	}

	/**
	 * Both maps are replaced with new ones on the next load, so nothing needs clearing here.
	 */
	@Override
	public void unloadModel() {
		// Nothing to unload
	}

	// Implement IRolesService

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obmenix.isxc.permissions.model.IRolesService#getDisplayString(java.
	 * lang.String, java.lang.String)
	 */
	@Override
	public String getDisplayString(String family, String notADisplayString) {
		// Precondition: the family must have a handler, as listed by getRolesFamilies, or this
		// throws NullPointerException.
		return roleHandlers.get(family).getDisplayString(notADisplayString);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmenix.isxc.permissions.model.IRolesService#getRolesFamilies()
	 */
	@Override
	public Set<String> getRolesFamilies() {
		// This is a live view of the handler map's keys, not a copy.
		return roleHandlers.keySet();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obmenix.isxc.permissions.model.IRolesService#getRolesInFamily(java.
	 * lang.String)
	 */
	@Override
	public List<Role> getRolesInFamily(String family) {
		// Builds a fresh list on each call, with the licensed roles first and the family's
		// no-access role last.
		List<Role> roleset = new ArrayList<Role>();
		roleset.addAll(Role.getLicensedRolesInFamily(family));
		roleset.add(getNoAccessRole(family));
		return roleset;
	}

	private void makeNoAccessRole(String family) {
		// The role name is the family plus a suffix; for example, family "X" gives "X_NO_ACCESS".
		this.noAccessRoles.put(family, Role.createRole(family + "_NO_ACCESS",
				new Permission[] { PERMISSION_NO_ACCESS }));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obmenix.isxc.permissions.model.IRolesService#getNoAccessRole(java.lang
	 * .String)
	 */
	@Override
	public Role getNoAccessRole(String family) {
		// Returns null for a family that had no handler at load time.
		return noAccessRoles.get(family);
	}

}
