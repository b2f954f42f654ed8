/*
 * Answers a property test in the workbench's expression language with a fresh licence check
 * against the logged-in server.
 */
package com.obmenix.isxc.settings.model.license;

import com.obmenix.isxc.settings.model.internal.requesters.LicenseValidRequester;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Tests whether the logged-in server's licence is valid: asks the server each time. Receiver, property,
 * arguments and expected value are not used; a failed request counts as not valid.
 */
public class IsLicenseValidPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		LicenseValidRequester req = new LicenseValidRequester();
		req.run();
		// The success check comes first, so an answer is trusted only when a reply was actually
		// read.
		return req.isSuccess() && req.isValid();
	}
}
