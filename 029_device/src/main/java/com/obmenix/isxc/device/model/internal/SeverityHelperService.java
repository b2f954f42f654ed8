/*
 * Classifies severities by comparing them with enum constants, treating null as still
 * initializing. Image file names come from the lower-cased enum name and are resolved through
 * DeviceModelImages.
 */
package com.obmenix.isxc.device.model.internal;

import java.util.Locale;

import org.eclipse.jface.resource.ImageDescriptor;

import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.varlib.model.devices.Severity;

/**
 * Sorts severities into normal, informational, warning and bad, and finds their images: one
 * severity_&lt;name&gt;.png each, and a severity_&lt;name&gt;_small.png overlay for every severity but NONE.
 */
public class SeverityHelperService implements ISeverityHelperService {

	@Override
	public boolean isNormal(Severity severity) {
		return severity == Severity.NONE;
	}

	@Override
	public boolean isInitializing(Severity severity) {
		return severity == null;
	}

	@Override
	public boolean isInformational(Severity severity) {
		return severity == Severity.INFO;
	}

	@Override
	public boolean isWarning(Severity severity) {
		return severity == Severity.WARN;
	}

	@Override
	public boolean isBadSeverity(Severity severity) {
		// Relies on enum declaration order: ERROR and every constant declared after it count as
		// bad, and null never does.
		return severity != null && severity.compareTo(Severity.ERROR) >= 0;
	}

	@Override
	public ImageDescriptor getImageDescriptor(Severity severity) {
		return isInitializing(severity) ? null : DeviceModelImages.getDescriptor(baseName(severity) + ".png"); //$NON-NLS-1$
	}

	@Override
	public ImageDescriptor getImageDescriptorSansOkSmall(Severity severity) {
		// Null for NONE and for null; DeviceGroupService takes null as meaning no overlay.
		return isNormal(severity) || isInitializing(severity) ? null : DeviceModelImages.getDescriptor(baseName(severity) + "_small.png"); //$NON-NLS-1$
	}

	@Override
	public ImageDescriptor getMaintenanceModeImageDescriptor() {
		return DeviceModelImages.getDescriptor("maintenance.png"); //$NON-NLS-1$
	}

	private static String baseName(Severity severity) {
		// Locale.ROOT keeps the lower-casing the same in every locale. Example: ERROR becomes
		// severity_error.
		return "severity_" + severity.name().toLowerCase(Locale.ROOT); //$NON-NLS-1$
	}
}
