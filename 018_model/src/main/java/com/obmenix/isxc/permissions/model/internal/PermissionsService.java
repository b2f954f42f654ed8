package com.obmenix.isxc.permissions.model.internal;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.permissions.model.Activator;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.permissions.model.IVerifyPermissions;
import com.obmenix.isxc.services.AbstractStartupService;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Keeps one checker per id, built from extension contributions at load and dropped at unload.
 */
public class PermissionsService extends AbstractStartupService implements IPermissionsService {
	/**
	 * Extension point id for verify-permissions contributions
	 */
	private static final String PERM_EXT_POINT_ID = "permissionChecker";

	/**
	 * Element name for verify-permissions contributions
	 */
	private static final Object PERM_CONTRIB_ELEMENT = "checker";

	/**
	 * Attribute name for perm id in contributions
	 */
	private static final String PERM_ID_ATTRIBUTE = "id";

	/**
	 * Attribute name for perm contribution class
	 */
	private static final String PERM_CLASS_ATTRIBUTE = "class";

	/**
	 * Map of contributions for permissions checkers -- objects are perm id and
	 * instance of IVerifyPermissions
	 */
	private final Map<String, IVerifyPermissions> permissionCheckers = new HashMap<String, IVerifyPermissions>();

	// Implement StartupService

	@Override
	public String getTaskMessage() {
		return Messages.loadingPermissions;
	}

	@Override
	public boolean loadModel() {
		String className;
		// Get all the contributions to the permission extension
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint(Activator.getDefault().getBundle().getSymbolicName(), PERM_EXT_POINT_ID);
		// The extension point is qualified by this bundle's symbolic name, so renaming the bundle
		// changes which contributions are found.
		IExtension[] extensions = extensionPoint.getExtensions();

		for (IExtension extension : extensions) {
			// Go through each contributing extension found
			IConfigurationElement[] configElements = extension.getConfigurationElements();

			for (IConfigurationElement configElement : configElements) {
				// Look through to a perm-contribution
				if (configElement.getName().equals(PERM_EXT_POINT_ID)) {
					// Get the perm-type checker class name
					className = null;
					String id = null;

					// If several checker children appear, only the class and id of the last one
					// are kept.
					for (IConfigurationElement childElement : configElement.getChildren()) {
						if (childElement.getName().equals(PERM_CONTRIB_ELEMENT)) {
							className = childElement.getAttribute(PERM_CLASS_ATTRIBUTE);
							id = childElement.getAttribute(PERM_ID_ATTRIBUTE);
						}
					}
					// If have a class name for permission checker, then have
					// something worthwhile...
					if (className != null) {
						// Get the checker model's bundle by contributor
						Bundle bundle = Platform.getBundle(configElement.getContributor().getName());

						// A failure to load or construct a checker skips only that contribution;
						// loading still returns true.
						try {
							// Get the model class for the checker
							Class modelClass = bundle.loadClass(className);
							// Get the model for checker perms
							Object object = modelClass.getDeclaredConstructor().newInstance();
							// The first checker registered for an id wins, and objects that are
							// not IVerifyPermissions are ignored.
							if (object instanceof IVerifyPermissions && permissionCheckers.get(id) == null) {
								permissionCheckers.put(id, (IVerifyPermissions) object);
							}
						} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
								| InvocationTargetException | NoSuchMethodException e) {
							// Eat custom model instantiation failures
						}
					}
				}
			}
		}
		return true;
	}

	// Implement Permissions service

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obmenix.isxc.permissions.model.IPermissionsService#hasPermission(java
	 * .lang.String, java.util.Map)
	 */
	@Override
	public boolean hasPermission(String checkerId, Map<String, Object> params) {
		// An id with no registered checker denies permission rather than failing.
		boolean result = false;

		IVerifyPermissions verifyPermissions = permissionCheckers.get(checkerId);
		if (verifyPermissions != null)
			result = verifyPermissions.verifyPermissions(params);
		return result;
	}

	@Override
	public void unloadModel() {
		// Clearing lets a later load register checkers afresh without keeping stale ones.
		this.permissionCheckers.clear();
	}

	/**
	 * @see com.obmenix.isxc.permissions.model.IPermissionsService#isAdministrator()
	 */
	@Override
	public boolean isAdministrator() {
		return ServerConnectionData.getInstance().isAdministrator();
	}

}
