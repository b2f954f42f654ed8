/*
 * Sorts a Severity into the groups the UI treats alike (normal, initializing, informational,
 * warning, bad) and supplies the image descriptors it is shown with.
 */
package com.obmenix.isxc.device.model.device;

import org.eclipse.jface.resource.ImageDescriptor;

import com.obmenix.varlib.model.devices.Severity;

/**
 * What a severity means to the user and the images it is shown with.
 */
public interface ISeverityHelperService {

	/**
	 * @return NONE: nothing is wrong
	 */
	boolean isNormal(Severity severity);

	/**
	 * @return whether the state is not known yet: no severity was reported
	 */
	boolean isInitializing(Severity severity);

	boolean isInformational(Severity severity);

	boolean isWarning(Severity severity);

	/**
	 * @return ERROR, CRITICAL or FAIL
	 */
	boolean isBadSeverity(Severity severity);

	/**
	 * The full-size image of the severity, unlike the small overlay, which is null for a normal
	 * one.
	 */
	ImageDescriptor getImageDescriptor(Severity severity);

	/**
	 * @return the small overlay image of the severity, null for a normal one
	 */
	ImageDescriptor getImageDescriptorSansOkSmall(Severity severity);

	/**
	 * The image for a device in maintenance mode, which does not depend on severity.
	 */
	ImageDescriptor getMaintenanceModeImageDescriptor();
}
