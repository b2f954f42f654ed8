package com.obmenix.isxc.permissions.model.internal.propertytesters;

import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.varlib.model.security.Permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;

/**
 * Property tester for testing if verification of permission is OK.
 * <p>
 * The first argument is the verifier id; any remaining arguments are
 * permission names. The known permissions are passed as a set with key
 * "permParam" and the receiver is passed with key "selectedObject".
 */
public class VerifyPermissionsPropertyTester extends PropertyTester {

	/**
	 * Key for the verification ID
	 */
	public static final String VERIFIER_ID = "verifierId";

	/**
	 * Key used to put the permission arguments in the parameters map
	 */
	public static final String PERM_PARAM = "permParam";

	/**
	 * Key used to put selected object in the parameters map
	 */
	public static final String OBJECT_PARAM = "selectedObject";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.expressions.PropertyTester#test(java.lang.Object,
	 * java.lang.String, java.lang.Object[], java.lang.Object)
	 */
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// Get the id from the first arg
		String verifierId = getVerifierId(args);
		// Get the permissions other than the id from any remaining args
		Set<Permission> permissions = getArgumentPermissions(args);
		// Set up the params to be used in the verification call
		Map<String, Object> parameters = new HashMap<String, Object>(1);
		// Checkers see only these two keys; property and expectedValue are not passed on.
		parameters.put(PERM_PARAM, permissions);
		parameters.put(OBJECT_PARAM, receiver);
		// Finally have enough to proceed with the verification call
		IPermissionsService model = (IPermissionsService) PlatformUI.getWorkbench()
				.getService(IPermissionsService.class);
		// An unknown verifier id makes the test false.
		return model.hasPermission(verifierId, parameters);
	}

	/**
	 * Extract the verifier id from the arguments. Assumes the verifier id is
	 * the value of the first parameter
	 * 
	 * @param args
	 *            the arguments array to the property test
	 * @return id string, null if none
	 */
	private String getVerifierId(Object[] args) {
		// If there is a first argument, it must be a String; with no arguments the id stays null.
		String result = null;
		// Need to get the id string from the first positional argument -- if
		// not there, is a problem!
		if (args != null && args.length > 0)
			result = (String) args[0];
		return result;
	}

	/**
	 * Extract arguments after the verifier id argument as permissions to be
	 * considered by the verification call.
	 * 
	 * @param args
	 *            the arguments array to the property test, assumed to start
	 *            plainly with the id argument
	 * @return the permissions, never null
	 */
	private Set<Permission> getArgumentPermissions(Object[] args) {
		Set<Permission> permissions = new HashSet<Permission>();
		// Counts the position so that the first argument, the verifier id, is skipped.
		int count = 0;

		// Expects args to be non-null, and every argument after the first must be a String. For
		// example, with {id, p1, p2} where only p1 names a known permission, the set holds just
		// the permission for p1.
		for (Object arg : args) {
			if (count != 0) {
				// Go through rest of args and see if it is a known permission
				String argument = (String) arg;
				Permission permission = Permission.getPermissionForString(argument);
				if (permission != null)
					permissions.add(permission);
			}
			count = count + 1;
		}
		return permissions;
	}
}
