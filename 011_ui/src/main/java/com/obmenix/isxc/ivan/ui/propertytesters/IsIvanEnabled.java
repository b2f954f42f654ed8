/*
 * Property tester that answers true only when the workbench's IIvanService returns registration
 * data with the service enabled; the receiver, property, arguments and expected value are ignored.
 */
package com.obmenix.isxc.ivan.ui.propertytesters;

import com.obmenix.isxc.ivan.ui.model.IIvanService;
import com.obmenix.varlib.model.ivan.IvanRegistrationData;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;

public class IsIvanEnabled extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		IIvanService ivanService = (IIvanService) PlatformUI.getWorkbench().getService(IIvanService.class);
		IvanRegistrationData ivanRegistrationData;
		ivanRegistrationData = ivanService.getRegistrationData();
		// Missing registration data counts as disabled rather than failing.
		if (ivanRegistrationData == null)
			return false;
		return ivanRegistrationData.isServiceEnabled();
	}
}
