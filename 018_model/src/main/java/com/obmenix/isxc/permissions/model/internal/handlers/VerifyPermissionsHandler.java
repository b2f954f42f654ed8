package com.obmenix.isxc.permissions.model.internal.handlers;

import com.obmenix.isxc.permissions.model.IPermissionsService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**
 * Handler for performing call of verify-permissions-by-id service call.
 * Supports dynamic commands whose ID is specified by a parameter. Simply gets
 * UI service and passes the call straight through.
 */
public class VerifyPermissionsHandler extends AbstractHandler {
	/**
	 * Default ID used for handler
	 */
	public static final String ID = "com.obmenix.isxc.permissions.model.verifypermissionshandler";
	/**
	 * Parameter having the verifier id to be used for the verify call
	 */
	public static final String VERIFIER_ID_PARAM = "verifierId";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.
	 * commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The service is looked up on each call, so the checkers in use are those of the current
		// load.
		IPermissionsService permissionsService = (IPermissionsService) PlatformUI.getWorkbench()
				.getService(IPermissionsService.class);
		String verifierId = (String) event.getParameters().get(VERIFIER_ID_PARAM);
		// The whole command parameter map goes to the checker, verifierId included, and the answer
		// comes back boxed as a Boolean.
		return permissionsService.hasPermission(verifierId, event.getParameters());
	}

}
