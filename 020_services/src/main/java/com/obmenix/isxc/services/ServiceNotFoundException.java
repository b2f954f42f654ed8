/*
 * Exception whose message comes from the localized requiredModelClassNotFound string.
 */
package com.obmenix.isxc.services;

public class ServiceNotFoundException extends Exception {


	@Override
	public String getMessage() {
		return Messages.requiredModelClassNotFound;
	}

}
